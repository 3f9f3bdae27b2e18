/*
 * Follows the flow that the selector picks for each emitted engine; a newly emitted engine cancels
 * collection of the previous engine's flow.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

internal suspend fun <T> Flow<PlayerEngine>.collectActiveEngineFlow(
    selector: (PlayerEngine) -> Flow<T>
): Flow<T> = flatMapLatest(selector)
