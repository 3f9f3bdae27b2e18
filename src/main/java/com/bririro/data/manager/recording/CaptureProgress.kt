/*
 * Snapshot of capture progress: bytes written, average throughput, last progress time, and a retry
 * count defaulting to zero.
 */
package com.bririro.data.manager.recording

data class CaptureProgress(
    val bytesWritten: Long,
    val averageThroughputBytesPerSecond: Long,
    val lastProgressAtMs: Long,
    val retryCount: Int = 0
)
