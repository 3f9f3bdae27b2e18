/*
 * Adapts the per-category staging step to a suspend callback over a list of channels. Each
 * invocation hands the same captured mutex, dedup set, fallback collector and counters to
 * loadXtreamLiveByCategoryStageMappedBatch. This lets every batch of one load share that state.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

/**
 * The Ref holders and the HashSet are shared objects, not copies, so any change the staging
 * function makes to them is seen by the creator and by later batches.
 */
private class ExecutionPlanStageMappedBatchCallback(
    private val stageMutex: Mutex,
    private val strategy: SyncManagerXtreamLiveStrategy,
    private val provider: LegacyProvider,
    private val seenStreamIds: HashSet<Long>,
    private val fallbackCollector: FallbackCategoryCollector,
    private val stagedSessionId: Ref.ObjectRef<Long?>,
    private val stagedAcceptedCount: Ref.IntRef,
) : suspend (List<Channel>) -> Unit {
    override suspend fun invoke(list: List<Channel>) {
        // Only the list differs between calls; all other arguments are fixed when the callback is
        // built.
        loadXtreamLiveByCategoryStageMappedBatch(
            stageMutex = stageMutex,
            strategy = strategy,
            provider = provider,
            seenStreamIds = seenStreamIds,
            fallbackCollector = fallbackCollector,
            stagedSessionId = stagedSessionId,
            stagedAcceptedCount = stagedAcceptedCount,
            list = list,
        )
    }
}
