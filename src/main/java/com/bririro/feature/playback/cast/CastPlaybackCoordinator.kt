package com.bririro.feature.playback.cast

/**
 * Plays media on the connected cast route for the catalog and the player.
 */
interface CastPlaybackCoordinator
