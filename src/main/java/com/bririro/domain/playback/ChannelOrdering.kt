package com.bririro.domain.playback

import com.bririro.domain.model.Channel

/**
 * Puts the channels in the order of requestedIds. An id matches a channel's own id or the raw id of
 * one of its variants, so a grouped channel takes the place of the first of its uploads that was
 * requested. Each channel appears once; channels no id asked for follow in their original order.
 */
fun List<Channel>.orderedByRequestedRawIds(requestedIds: List<Long>): List<Channel> {
    val channelByRawId = HashMap<Long, Channel>()
    forEach { channel ->
        channelByRawId.putIfAbsent(channel.id, channel)
        channel.variants.forEach { variant -> channelByRawId.putIfAbsent(variant.rawChannelId, channel) }
    }
    val placed = LinkedHashMap<Long, Channel>()
    requestedIds.forEach { id ->
        channelByRawId[id]?.let { channel -> placed.putIfAbsent(channel.id, channel) }
    }
    forEach { channel -> placed.putIfAbsent(channel.id, channel) }
    return placed.values.toList()
}
