/*
 * Processes one streamed live channel. It records progress, drops channels in hidden categories
 * unless they are also required, counts rows that have a category, appends to the batch while
 * under the cap, and flushes once 500 rows are pending.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider

import kotlin.jvm.internal.Ref

internal suspend fun StalkerCatalogSyncExecutor.handleStreamedChannel(
    channel: Channel,
    markBulkProgress: () -> Unit,
    hiddenLiveCategoryIds: Set<Long>,
    requiredHiddenLiveCategoryIds: Set<Long>,
    bulkRowsWithResolvedCategories: Ref.IntRef,
    maxChannels: Int?,
    acceptedCount: Ref.IntRef,
    batch: ArrayList<Channel>,
    provider: LegacyProvider,
    onProgress: (String) -> Unit,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
    stagedSessionId: Ref.ObjectRef<Long?>
) {
    // Progress is marked before filtering, so skipped channels still count as activity.
    markBulkProgress()
    // A null categoryId is never filtered out. A hidden id is still kept if it is also in
    // requiredHiddenLiveCategoryIds.
    if (channel.categoryId != null && channel.categoryId in hiddenLiveCategoryIds && channel.categoryId !in requiredHiddenLiveCategoryIds) {
        return
    }
    if (channel.categoryId != null) {
        bulkRowsWithResolvedCategories.element++
    }
    // The cap counts acceptedCount plus pending rows. For example, with a max of 1000, 900
    // accepted and 99 queued, one more channel is added. After that, channels are skipped but
    // still counted above.
    if (maxChannels == null || acceptedCount.element + batch.size < maxChannels) {
        batch.add(channel)
    }
    if (batch.size >= 500) {
        flushBatch(
            batch = batch,
            executor = this,
            provider = provider,
            seenStreamIds = seenStreamIds,
            fallbackCollector = fallbackCollector,
            stagedSessionId = stagedSessionId,
            acceptedCount = acceptedCount
        )
        progress(provider.id, onProgress, "Loading live channels... ${acceptedCount.element} imported")
    }
}
