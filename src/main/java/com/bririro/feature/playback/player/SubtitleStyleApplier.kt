/*
 * Sets each emitted style on its paired engine, and suspends until the upstream flow completes.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerSubtitleStyle
import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Pair<PlayerEngine, PlayerSubtitleStyle>>.applySubtitleStylesTo() =
    collect { (engine, style) -> engine.setSubtitleStyle(style) }
