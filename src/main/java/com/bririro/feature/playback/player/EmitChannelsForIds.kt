package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Emits channel list entities for [ids] using [model]'s coordinator. */
private suspend fun kotlinx.coroutines.flow.FlowCollector<List<Channel>>.emitChannelsForIds(
    ids: List<Long>,
    model: PlayerViewModel,
) {
    emitAll(
        if (ids.isEmpty()) {
            // With no ids, the coordinator is not queried and one empty list is emitted.
            flowOf(emptyList())
        } else {
            model.playerPlaylistCoordinator.getChannelsByIds(ids).map { channels ->
                // Keep the order in which the ids were requested
                val byId = channels.associateBy { it.id }
                // Ids with no matching channel are dropped. A repeated id yields its channel
                // twice.
                ids.mapNotNull { byId[it] }
            }
        },
    )
}
