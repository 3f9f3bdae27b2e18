/*
 * Delegates M3U provider EPG sync to ProviderEpgSyncExecutor.syncM3uProviderEpg as a suspending
 * five-argument function value, so callers that need a ProviderGuideSyncResult depend only on a
 * function type.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.SyncMetadata

private class M3uProviderEpgSyncFunction(
    private val executor: ProviderEpgSyncExecutor
) : suspend (LegacyProvider, SyncMetadata, Long, Boolean, (String) -> Unit) -> ProviderGuideSyncResult {
    override suspend fun invoke(
        provider: LegacyProvider,
        metadata: SyncMetadata,
        providerId: Long,
        forceRefresh: Boolean,
        onProgress: (String) -> Unit
    ): ProviderGuideSyncResult = executor.syncM3uProviderEpg(
        provider = provider,
        metadata = metadata,
        providerId = providerId,
        forceRefresh = forceRefresh,
        onProgress = onProgress
    )
}
