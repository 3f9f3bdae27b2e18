/*
 * Runs the whole live-stream pass as a heavy request. The support class holds its per-provider
 * lock for the entire fetch, batching, mapping and staging, so two heavy requests for one provider
 * never overlap. Every argument passes straight through to the batch routine. The shared Ref
 * counters and the buffer are updated in place, and the caller reads them afterwards.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamStream
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import kotlin.jvm.internal.Ref

internal suspend fun SyncManagerXtreamLiveStrategy.liveFullStreamingAttempt(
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
): Int = xtreamSupport.executeXtreamRequest(
    provider.id,
    XtreamAdaptiveSyncPolicy.Stage.HEAVY,
) {
    liveFullStreamingBatch(
        streamItems = streamItems,
        rawBatch = rawBatch,
        streamedRawCount = streamedRawCount,
        runtimeProfile = runtimeProfile,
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
