package com.bririro.feature.playback.player

/**
 * Grace period in milliseconds: 1200 ms is 1.2 seconds.
 */
private const val PROVIDER_AUTH_RETRY_GRACE_MS = 1200L
