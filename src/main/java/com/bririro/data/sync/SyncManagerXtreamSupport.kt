package com.bririro.data.sync

import com.bririro.domain.model.Result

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
