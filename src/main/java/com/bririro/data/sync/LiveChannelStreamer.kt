/*
 * Streams live channels from the Stalker API and hands each one to handleStreamedChannel, which
 * filters, counts and batches it. The Ref holders, batch list, seen-ID set and fallback collector
 * are shared across every callback, so their state builds up over the whole stream. maxChannels
 * goes both to the API call and to the handler's own cap.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result

import kotlin.jvm.internal.Ref

internal suspend fun StalkerCatalogSyncExecutor.streamLiveChannels(
    markBulkProgress: () -> Unit,
    api: StalkerProvider,
    maxChannels: Int?,
    hiddenLiveCategoryIds: Set<Long>,
    requiredHiddenLiveCategoryIds: Set<Long>,
    bulkRowsWithResolvedCategories: Ref.IntRef,
    acceptedCount: Ref.IntRef,
    batch: ArrayList<Channel>,
    provider: LegacyProvider,
    onProgress: (String) -> Unit,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
    stagedSessionId: Ref.ObjectRef<Long?>
): Result<Int> {
    // The Result is whatever streamLiveStreams returns. A final batch smaller than 500 rows is not
    // flushed here.
    return api.streamLiveStreams(maxChannels) { channel ->
        handleStreamedChannel(
            channel, markBulkProgress, hiddenLiveCategoryIds, requiredHiddenLiveCategoryIds,
            bulkRowsWithResolvedCategories, maxChannels, acceptedCount, batch, provider,
            onProgress, seenStreamIds, fallbackCollector, stagedSessionId
        )
    }
}
