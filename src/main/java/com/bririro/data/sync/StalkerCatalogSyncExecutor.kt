package com.bririro.data.sync

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val STALKER_EXECUTOR_TAG = "StalkerCatalogSync"
private const val STALKER_MAX_PARALLEL_CATEGORY_FETCHES = 2
private const val FALLBACK_STAGE_BATCH_SIZE = 500
private const val STALKER_BOOTSTRAP_LIVE_CHANNEL_CAP = 200
private const val LIVE_CATEGORY_SEQUENTIAL_MODE_WARNING =
    "Live category sync downgraded to sequential mode after provider stress signals."
private const val STALKER_BULK_LIVE_STALL_TIMEOUT_MILLIS = 30_000L
private const val STALKER_BULK_LIVE_STALL_CHECK_INTERVAL_MILLIS = 1_000L
private const val STALKER_BULK_LIVE_UNSUPPORTED_TTL_MILLIS = 6L * 60L * 60L * 1_000L

/**
 * Runs [block] and cancels it once it stops reporting progress for too long.
 * Returns null when the block was cancelled by the stall watchdog.
 */
private suspend fun <T> CoroutineScope.withBulkLiveStallTimeout(
    block: suspend (AtomicLong) -> T
): T? = coroutineScope {
    // The block must write the current time here whenever it makes progress. Starting at now gives
    // a full timeout before the first report.
    val progressAtMillis = AtomicLong(System.currentTimeMillis())
    val operation = async { block(progressAtMillis) }
    val watchdog = launch {
        while (isActive) {
            delay(STALKER_BULK_LIVE_STALL_CHECK_INTERVAL_MILLIS)
            val idleForMillis = System.currentTimeMillis() - progressAtMillis.get()
            if (idleForMillis >= STALKER_BULK_LIVE_STALL_TIMEOUT_MILLIS) {
                operation.cancel()
                break
            }
        }
    }
    try {
        operation.await()
    } catch (cancelled: CancellationException) {
        // If this scope is still active, the watchdog caused the cancellation, so return null.
        // Otherwise the cancellation came from outside and must propagate.
        if (!isActive) {
            throw cancelled
        }
        null
    } finally {
        // Cancelling the watchdog lets coroutineScope return, since its loop would otherwise keep
        // the scope waiting.
        watchdog.cancel()
        operation.cancel()
    }
}
