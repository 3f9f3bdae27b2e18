/*
 * Bundles one suspend function per Stalker sync section; each takes its request and returns an
 * outcome, except epg, which returns nothing.
 */
package com.bririro.data.sync

/**
 * Data class equality compares these lambdas by reference.
 */
internal data class StalkerCatalogSyncOperations(
    val full: suspend (FullProviderSyncRequest) -> SyncOutcome,
    val live: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val epg: suspend (SectionProviderSyncRequest) -> Unit,
    val movies: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val series: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val guide: suspend (ProviderGuideSyncRequest) -> ProviderGuideSyncResult
)
