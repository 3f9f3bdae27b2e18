/*
 * Runs the Stalker EPG sync for a provider by forwarding all arguments unchanged to
 * ProviderEpgSyncExecutor.syncStalkerProviderEpg. The arguments are the sync metadata, the start
 * timestamp, the force-refresh flag and the progress callback. That executor's
 * ProviderGuideSyncResult is returned as is.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.SyncMetadata

private class SyncManagerStalkerSyncExecutor2_2(
    private val providerEpgSyncExecutor: ProviderEpgSyncExecutor
) : suspend (
    LegacyProvider,
    SyncMetadata,
    Long,
    Boolean,
    (String) -> Unit
) -> ProviderGuideSyncResult {
    override suspend fun invoke(
        provider: LegacyProvider,
        metadata: SyncMetadata,
        startedAt: Long,
        forceRefresh: Boolean,
        onProgress: (String) -> Unit
    ): ProviderGuideSyncResult =
        providerEpgSyncExecutor.syncStalkerProviderEpg(provider, metadata, startedAt, forceRefresh, onProgress)
}
