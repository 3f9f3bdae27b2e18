/*
 * Cancels a provider's Stalker index sync. It is not a suspending call.
 */
package com.bririro.data.sync

private class SyncManagerStalkerIndexContinuationCoordinator2_7(
    private val syncManager: SyncManager
) : (Long) -> Unit {
    override fun invoke(providerId: Long) = syncManager.cancelStalkerIndexSync(providerId)
}
