/*
 * Buffers accepted live item records and passes them on in batches of 500 through
 * flushPendingItems, counting acceptances in a shared IntRef.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.Channel
import kotlin.jvm.internal.Ref

/** Applies the optional live-channel limit and flushes channel batches. */
class LiveStreamCollector(
    private val limit: Int?,
    private val acceptedCount: Ref.IntRef,
    private val pendingItems: ArrayList<StalkerItemRecord>,
    private val provider: StalkerProvider,
    private val onChannel: suspend (Channel) -> Unit
) {
    suspend operator fun invoke(record: StalkerItemRecord) {
        // With a limit of 2, the third record throws LiveStreamLimitReached before it is buffered.
        if (limit != null && acceptedCount.element >= limit) throw LiveStreamLimitReached
        pendingItems += record
        acceptedCount.element++
        if (pendingItems.size >= 500) pendingItems.flushPendingItems(provider, onChannel)
    }
}
