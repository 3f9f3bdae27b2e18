/*
 * Pairs the latest subtitle style with the latest engine and emits again whenever either of them
 * changes, once both have emitted.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerSubtitleStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

internal suspend fun Flow<PlayerSubtitleStyle>.pairEngineWithStyle(engineFlow: Flow<PlayerEngine>) =
    combine(this, engineFlow) { style, engine -> Pair(engine, style) }
