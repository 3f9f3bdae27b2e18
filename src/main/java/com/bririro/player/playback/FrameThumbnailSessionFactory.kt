/*
 * Builds a FrameThumbnailSession for a request, or returns null when it cannot create one.
 */
package com.bririro.player.playback

internal interface FrameThumbnailSessionFactory {
    fun create(request: FrameThumbnailRequest): FrameThumbnailSession?
}
