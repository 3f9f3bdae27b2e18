package com.bririro.data.util

import java.net.URI

/**
 * Which remote addresses the app fetches on a source's behalf: http and https URLs with a host.
 */
object UrlSecurityPolicy {
    /**
     * Null when the URL may be fetched, otherwise why not.
     */
    fun validateOptionalEpgUrl(url: String): String? {
        val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return "Not a valid URL."
        return when {
            uri.scheme?.lowercase() !in setOf("http", "https") -> "Only http and https guide URLs are supported."
            uri.host.isNullOrBlank() -> "The guide URL has no host."
            else -> null
        }
    }

    fun validateXtreamEpgUrl(url: String): String {
        validateOptionalEpgUrl(url)?.let { throw IllegalArgumentException(it) }
        return url.trim()
    }
}
