/*
 * Feeds a full live load that arrives item by item into batched mapping and staging. Each item is
 * appended to a shared raw buffer and counted. Once the buffer reaches the profile's batch size,
 * it goes with the shared timing, session, acceptance and flush counters to
 * loadXtreamLiveFullStreamingFlushRawBatch. The caller owns all these holders and reads them after
 * streaming ends.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import kotlin.jvm.internal.Ref

// Buffers streamed raw items and flushes them once the stage batch size is reached.
private class LoadXtreamLiveFullStreamingItemCollector(
    private val rawBatch: ArrayList<Any?>,
    private val streamedRawCount: Ref.IntRef,
    private val runtimeProfile: CatalogSyncRuntimeProfile,
    private val mappingElapsedMs: Ref.LongRef,
    private val stagingElapsedMs: Ref.LongRef,
    private val stagedSessionId: Ref.ObjectRef<Long?>,
    private val acceptedCount: Ref.IntRef,
    private val flushCount: Ref.IntRef,
    private val strategy: SyncManagerXtreamLiveStrategy,
    private val provider: LegacyProvider,
    private val mapRawBatch: Function2<List<Any?>, LegacyProvider, List<Channel>>,
    private val seenStreamIds: HashSet<Long>,
    private val fallbackCollector: FallbackCategoryCollector,
) : suspend (Any?) -> Unit {
    /**
     * Items are kept as Any? and are only turned into channels by mapRawBatch during a flush.
     */
    override suspend fun invoke(item: Any?) {
        rawBatch.add(item)
        // This counts every raw item received, including ones later rejected or duplicated, and it
        // is not passed to the flush.
        streamedRawCount.element += 1
        // With >=, a stageBatchSize of 500 flushes on the 500th item, while a size of zero or less
        // flushes on every item. The buffer is not cleared here.
        if (rawBatch.size >= runtimeProfile.stageBatchSize) {
            // The runtime profile and streamedRawCount are only read here, so the flush gets just
            // the buffer and its own counters.
            loadXtreamLiveFullStreamingFlushRawBatch(
                rawBatch = rawBatch,
                mappingElapsedMs = mappingElapsedMs,
                stagingElapsedMs = stagingElapsedMs,
                stagedSessionId = stagedSessionId,
                acceptedCount = acceptedCount,
                flushCount = flushCount,
                strategy = strategy,
                provider = provider,
                mapRawBatch = mapRawBatch,
                seenStreamIds = seenStreamIds,
                fallbackCollector = fallbackCollector,
            )
        }
    }
}
