package com.bririro.feature.playback.api

/**
 * What goes to a cast receiver: the stream URL, the title it shows, and the headers and user
 * agent the stream needs. A receiver cannot send headers itself, which is why plugins may rewrite
 * the URL first.
 */
data class CastMediaRequest(
    val url: String,
    val title: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val userAgent: String? = null
)
