/*
 * Joins audio and video decoder modes into one pair, with audio first and video second.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.DecoderMode

internal class DecoderModesTransform {
    suspend operator fun invoke(
        audioMode: DecoderMode,
        videoMode: DecoderMode
    ): Pair<DecoderMode, DecoderMode> = audioMode to videoMode
}
