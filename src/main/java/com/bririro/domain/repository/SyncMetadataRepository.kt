package com.bririro.domain.repository

import kotlinx.coroutines.flow.Flow

/**
 * Bookkeeping about past catalog syncs.
 */
interface SyncMetadataRepository {
    /** Each provider's last sync as settings show it. */
    fun observeSyncReports(): Flow<Map<Long, ProviderSyncReport>>
}

/**
 * How a provider's last sync ended: its status (SUCCESS, PARTIAL, ERROR), the warnings of the
 * sections that failed (named Movies, Series or EPG), and each background index section's state.
 */
data class ProviderSyncReport(
    val status: String?,
    val warnings: List<String>,
    val indexSections: List<String>
)
