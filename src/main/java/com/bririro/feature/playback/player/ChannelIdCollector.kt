package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelIdCollector(private val downstream: FlowCollector<Long?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value sends a null id; non-Channel values throw ClassCastException. A missing
        // channel or a non-positive id is emitted as null.
        val channel = value as Channel?
        downstream.emit(channel?.id?.takeIf { id -> id > 0L })
    }
}
