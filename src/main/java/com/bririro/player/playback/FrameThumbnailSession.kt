/*
 * Contract for a suspending source of bitmap frames at millisecond positions, with close ending
 * the session.
 */
package com.bririro.player.playback

import android.graphics.Bitmap

internal interface FrameThumbnailSession {
    suspend fun frameAt(positionMs: Long): Bitmap?
    fun close()
}
