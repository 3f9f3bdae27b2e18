/*
 * Turns SyncManager.emitProviderProgress into a plain function value, so callers can report a
 * provider's progress without holding the manager.
 */
package com.bririro.data.sync

import com.bririro.domain.sync.SyncProgress

private class EmitProviderProgressFunction(
    private val manager: SyncManager
) : (Long, SyncProgress) -> Unit {
    override fun invoke(providerId: Long, progress: SyncProgress) {
        manager.emitProviderProgress(providerId, progress)
    }
}
