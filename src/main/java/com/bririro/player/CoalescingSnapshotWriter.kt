package com.bririro.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Hands only the newest pending report to [writeLatest]; reports submitted
 * while the writer is busy replace each other instead of queueing up.
 */
class CoalescingSnapshotWriter(
    scope: CoroutineScope,
    private val writeLatest: (String) -> Unit
) {
    private val pendingReports = Channel<String>(capacity = Channel.CONFLATED)
    private val worker: Job = scope.launch {
        for (report in pendingReports) writeLatest(report)
    }

    fun submit(report: String) {
        pendingReports.trySend(report)
    }

    suspend fun close() {
        pendingReports.close()
        worker.join()
    }
}
