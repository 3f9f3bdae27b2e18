/*
 * Maps an indexing failure to a permanent or retryable state string.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamAuthenticationException
import com.bririro.data.remote.xtream.XtreamRequestException

object XtreamIndexRecoveryPolicy {
    fun failureState(error: Throwable): String {
        // Walks the whole cause chain, so an authentication error wrapped at any depth counts as
        // permanent.
        val authError = generateSequence(error) { it.cause }.any { it is XtreamAuthenticationException }
        if (authError) return "FAILED_PERMANENT"

        val requestError = generateSequence(error) { it.cause }
            .filterIsInstance<XtreamRequestException>()
            .firstOrNull()
        // Only the first request exception in the chain counts: status 403 gives permanent, while
        // 500 or a null status gives retryable.
        return if (requestError?.statusCode == 401 || requestError?.statusCode == 403) {
            "FAILED_PERMANENT"
        } else {
            "FAILED_RETRYABLE"
        }
    }
}
