/*
 * Retries one repair section by wrapping its arguments in a section sync request and returning the
 * coordinator's capability resolution unchanged.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.provider.CapabilityResolution

internal suspend fun SyncManager.retrySectionResult(
    snapshot: ProviderSnapshot,
    section: SyncRepairSection,
    syncReason: XtreamLiveSyncReason,
    onProgress: (String) -> Unit
): CapabilityResolution<SyncOutcome> {
    return syncCoordinator.syncSection(
        SectionProviderSyncRequest(snapshot, section, syncReason, onProgress)
    )
}
