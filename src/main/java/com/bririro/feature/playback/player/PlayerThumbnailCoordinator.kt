package com.bririro.feature.playback.player

import android.graphics.Bitmap
import com.bririro.player.playback.FrameThumbnailExtractor
import javax.inject.Inject

/**
 * Seek-bar thumbnails: frames from Media3, else the legacy provider's.
 */
class PlayerThumbnailCoordinator @Inject constructor(
    private val media3Extractor: FrameThumbnailExtractor,
    private val legacy: SeekThumbnailProvider
) {
    suspend fun thumbnailAt(positionMs: Long): Bitmap? =
        media3Extractor.frameAt(positionMs) ?: legacy.thumbnailAt(positionMs)
}

/** Thumbnails a stream publishes beside it; none known here. */
class SeekThumbnailProvider @Inject constructor() {
    fun thumbnailAt(positionMs: Long): Bitmap? = null
}
