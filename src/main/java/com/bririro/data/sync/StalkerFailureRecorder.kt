/*
 * Passes a provider's fetch error to the manager's stalkerRequestCoordinator.recordFailure.
 */
package com.bririro.data.sync

private class StalkerFailureRecorder(private val manager: SyncManager) {
    suspend operator fun invoke(providerId: Long, error: Throwable) {
        manager.stalkerRequestCoordinator.recordFailure(providerId, error)
    }
}
