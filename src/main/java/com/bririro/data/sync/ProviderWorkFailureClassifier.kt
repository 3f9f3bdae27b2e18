package com.bririro.data.sync

import java.io.IOException

/**
 * A failure is worth retrying when a network error (server down, refused, timed out) is in its
 * cause chain; a rejected login or bad data is not.
 */
object ProviderWorkFailureClassifier {
    fun isRetryable(cause: Throwable?): Boolean =
        cause != null && generateSequence(cause) { it.cause }.any { it is IOException }
}
