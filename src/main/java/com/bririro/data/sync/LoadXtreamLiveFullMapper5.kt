/*
 * Turns a sequence of XtreamStream objects into channels by passing it to the provider's
 * live-stream mapper.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamStream
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.Channel

private class LoadXtreamLiveFullMapper5(
    private val api: XtreamProvider,
) : suspend (Sequence<XtreamStream>) -> Sequence<Channel> {
    override suspend fun invoke(sequence: Sequence<XtreamStream>): Sequence<Channel> {
        // The sequence goes through unchanged, so the provider decides how lazily it is consumed.
        return api.mapLiveStreamsSequence(sequence)
    }
}
