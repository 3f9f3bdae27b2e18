package com.bririro.data.sync

import com.bririro.domain.model.Result
import kotlinx.coroutines.sync.withLock

/**
 * Error rethrows its own exception if it has one, otherwise wraps the message. Loading also counts
 * as a failure.
 */
fun <T> Result<T>.getOrThrow(resourceName: String): T {
    return when (this) {
        is Result.Success -> data
        is Result.Error -> throw exception ?: IllegalStateException("Failed to fetch $resourceName: $message")
        is Result.Loading -> throw Exception("Unexpected loading state for $resourceName")
    }
}

private const val XTREAM_SUPPORT_TAG = "SyncManager"

/**
 * How heavy a request to the panel is: a whole stream list (HEAVY) or a small listing
 * (LIGHTWEIGHT).
 */
internal object XtreamAdaptiveSyncPolicy {
    enum class Stage { LIGHTWEIGHT, HEAVY }
}

/**
 * Requests to an Xtream panel during a sync: one HEAVY request at a time per provider, lightweight
 * ones as they come.
 */
internal class SyncManagerXtreamSupport {
    private val heavyLocks = java.util.concurrent.ConcurrentHashMap<Long, kotlinx.coroutines.sync.Mutex>()

    suspend fun <T> executeXtreamRequest(providerId: Long, stage: XtreamAdaptiveSyncPolicy.Stage, block: suspend () -> T): T {
        if (stage == XtreamAdaptiveSyncPolicy.Stage.LIGHTWEIGHT) return block()
        val startedAt = System.currentTimeMillis()
        return heavyLocks.getOrPut(providerId) { kotlinx.coroutines.sync.Mutex() }.withLock { block() }.also {
            android.util.Log.d(XTREAM_SUPPORT_TAG, "provider $providerId heavy request took ${System.currentTimeMillis() - startedAt} ms")
        }
    }
}
