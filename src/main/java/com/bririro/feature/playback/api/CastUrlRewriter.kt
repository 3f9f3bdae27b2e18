package com.bririro.feature.playback.api

/**
 * Gives the URL a cast receiver should open for a request; the request's own URL when nothing
 * rewrites it.
 */
interface CastUrlRewriter {
    suspend fun rewrite(request: CastMediaRequest): String
}
