/*
 * Pairs the audio and video decoder modes with an engine, engine first, in the shape
 * DecoderModesCollector destructures.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.DecoderMode
import com.bririro.player.PlayerEngine

internal class EngineDecoderModesTransform {
    suspend operator fun invoke(
        decoder: Pair<DecoderMode, DecoderMode>,
        engine: PlayerEngine
    ): Pair<PlayerEngine, Pair<DecoderMode, DecoderMode>> = engine to decoder
}
