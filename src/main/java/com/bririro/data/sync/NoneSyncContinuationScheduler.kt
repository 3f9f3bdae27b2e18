/*
 * Schedules nothing: it accepts any snapshot and continuation list and returns Unit.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ProviderSnapshot

internal object NoneSyncContinuationScheduler : SyncContinuationScheduler {
    override suspend fun schedule(snapshot: ProviderSnapshot, work: List<SyncContinuation>) = Unit
}
