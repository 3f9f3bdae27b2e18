package com.bririro.data.trakt

import java.io.IOException

/**
 * A Trakt request that failed with an HTTP status, with Trakt's error text when it gave one and
 * the seconds to wait when it answered 429.
 */
data class TraktApiException(
    val status: Int,
    val error: String? = null,
    val retryAfterSeconds: Long? = null
) : IOException("Trakt request failed with HTTP $status" + (error?.let { ": $it" } ?: ""))
