package com.bririro.player.playback

import android.graphics.Bitmap
import javax.inject.Inject

/**
 * Frames of the current VOD stream for seek thumbnails, through an open session.
 */
class FrameThumbnailExtractor @Inject constructor() {
    private var session: FrameThumbnailSession? = null

    internal fun open(factory: FrameThumbnailSessionFactory, request: FrameThumbnailRequest) {
        session?.close()
        session = factory.create(request)
    }

    suspend fun frameAt(positionMs: Long): Bitmap? = session?.frameAt(positionMs)

    fun close() {
        session?.close()
        session = null
    }
}
