/*
 * Asks ProviderSyncWorkScheduler to schedule background EPG work for the given provider id.
 */
package com.bririro.data.sync

private class SyncManagerStalkerIndexContinuationCoordinator2_9(
    private val providerSyncWorkScheduler: ProviderSyncWorkScheduler
) : (Long) -> Unit {
    override fun invoke(providerId: Long) = providerSyncWorkScheduler.scheduleBackgroundEpg(providerId)
}
