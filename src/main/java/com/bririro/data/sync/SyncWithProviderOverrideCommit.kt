/*
 * Finishes a sync by checking the workflow commit fence, sometimes stamping the sync time, and
 * then recording PARTIAL or SUCCESS status.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

private class SyncWithProviderOverrideCommit(
    private val manager: SyncManager,
    private val providerId: Long,
    private val outcome: SyncOutcome,
    private val providerOverride: LegacyProvider?,
    private val catalogCommitGate: CatalogCommitGate
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.providerWorkflowCommitFence.assertCanCommit(providerId)
        // The sync time is stamped only for a full outcome, and with an override only once the
        // catalog gate has applied. For example, an override with an unapplied gate skips the
        // stamp but still records SUCCESS.
        if (!outcome.requiresPartialActivation && (providerOverride == null || catalogCommitGate.hasApplied)) {
            manager.providerDao.updateSyncTime(providerId, System.currentTimeMillis())
        }
        manager.updateSyncStatusMetadata(
            providerId,
            if (outcome.requiresPartialActivation) "PARTIAL" else "SUCCESS"
        )
    }
}
