/*
 * Tracks state only from the latest emitted engine, because each new engine cancels the flow
 * selected for the previous one.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

internal suspend fun <T> Flow<PlayerEngine>.collectActiveEngineState(
    selector: (PlayerEngine) -> Flow<T>
): Flow<T> = flatMapLatest(selector)
