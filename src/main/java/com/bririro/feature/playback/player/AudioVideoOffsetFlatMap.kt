/*
 * Feeds a collector the audio/video offset preference flow for a channel, or a single null when no
 * channel is given.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Any?>.audioVideoOffsetFlatMap(
    viewModel: PlayerViewModel,
    channelId: Long?
) = emitAll(
    if (channelId == null) {
        // Emits one null and completes, so downstream still receives a value.
        flowOf(null)
    } else {
        viewModel.playerPreferencesCoordinator.observeAudioVideoOffsetForChannel(channelId)
    }
)
