package com.bririro.app.playback

import com.bririro.data.remote.xtream.ResolvedStreamUrl
import com.bririro.domain.provider.ResolvedPlayback

/**
 * Arguments are positional, so their order must match ResolvedPlayback's constructor parameters.
 */
internal fun ResolvedStreamUrl.toDomain(): ResolvedPlayback = ResolvedPlayback(
    url,
    expirationTime,
    containerExtension,
    headers,
    userAgent,
    playbackTransportPolicy,
    allowInvalidSsl,
    proxyHost,
    proxyPort,
    observations
)
