/*
 * Feeds each streamed row into the shared raw buffer, which flushes itself whenever it fills, then
 * flushes the leftover rows once the stream ends. The result is what streamItems returns, which is
 * the raw row count, not the staged count. For example, with a batch size of 500 and 1,234 rows,
 * flushes happen at 500 and 1,000 inside the loop and the last 234 are flushed here, giving three
 * flushes.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamStream
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import kotlin.jvm.internal.Ref

/**
 * The strategy is passed in explicitly as this@liveFullStreamingBatch because the per-item routine
 * is an extension on the buffer, not on the strategy.
 */
internal suspend fun SyncManagerXtreamLiveStrategy.liveFullStreamingBatch(
    streamItems: suspend (suspend (XtreamStream) -> Unit) -> Int,
    rawBatch: ArrayList<XtreamStream>,
    streamedRawCount: Ref.IntRef,
    runtimeProfile: CatalogSyncRuntimeProfile,
    mappingElapsedMs: Ref.LongRef,
    stagingElapsedMs: Ref.LongRef,
    stagedSessionId: Ref.ObjectRef<Long?>,
    acceptedCount: Ref.IntRef,
    flushCount: Ref.IntRef,
    provider: LegacyProvider,
    mapRawBatch: suspend (List<XtreamStream>) -> List<Channel>,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
): Int = streamItems { item ->
    rawBatch.liveFullStreamingItemBatch(
        item = item,
        streamedRawCount = streamedRawCount,
        runtimeProfile = runtimeProfile,
        mappingElapsedMs = mappingElapsedMs,
        stagingElapsedMs = stagingElapsedMs,
        stagedSessionId = stagedSessionId,
        acceptedCount = acceptedCount,
        flushCount = flushCount,
        strategy = this@liveFullStreamingBatch,
        provider = provider,
        mapRawBatch = mapRawBatch,
        seenStreamIds = seenStreamIds,
        fallbackCollector = fallbackCollector,
    )
}.also {
    // Flush what is left in the batch once streaming has finished.
    flushRawBatch(
        rawBatch = rawBatch,
        mappingElapsedMs = mappingElapsedMs,
        stagingElapsedMs = stagingElapsedMs,
        stagedSessionId = stagedSessionId,
        acceptedCount = acceptedCount,
        flushCount = flushCount,
        provider = provider,
        mapRawBatch = mapRawBatch,
        seenStreamIds = seenStreamIds,
        fallbackCollector = fallbackCollector,
    )
}
