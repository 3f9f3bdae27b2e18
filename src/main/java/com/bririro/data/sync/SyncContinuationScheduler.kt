/*
 * Defines how follow-up sync work for a provider snapshot is handed off; NONE discards it.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ProviderSnapshot

interface SyncContinuationScheduler {
    suspend fun schedule(
        snapshot: ProviderSnapshot,
        work: List<SyncContinuation>
    )

    companion object {
        val NONE: SyncContinuationScheduler = NoneSyncContinuationScheduler
    }
}
