/*
 * Maps thin live-stream rows, rather than full stream objects, into channels through the
 * provider's row-sequence mapper.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamLiveStreamRow
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.Channel

private class LoadXtreamLiveFullThinPayloadMapper(
    private val api: XtreamProvider,
) : suspend (Sequence<XtreamLiveStreamRow>) -> Sequence<Channel> {
    override suspend fun invoke(sequence: Sequence<XtreamLiveStreamRow>): Sequence<Channel> {
        // Mapping is left wholly to XtreamProvider.mapLiveStreamRowsSequence, and the result is
        // returned as is.
        return api.mapLiveStreamRowsSequence(sequence)
    }
}
