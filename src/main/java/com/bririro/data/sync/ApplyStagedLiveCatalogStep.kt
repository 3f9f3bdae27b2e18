/*
 * Applies a staged live catalog for one provider and sync session, in a fixed order where each
 * step is wrapped in store.timed with its own label. Categories are staged and then committed,
 * channels are applied, and rebuildChannelFts runs. The afterCatalogApply callback runs last.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal class ApplyStagedLiveCatalogStep(
    private val categories: List<CategoryEntity>?,
    private val store: SyncCatalogStore,
    private val providerId: Long,
    private val sessionId: Long,
    private val afterCatalogApply: suspend () -> Unit
) {
    suspend operator fun invoke() {
        // A null list skips both category steps, while an empty list still stages and commits. The
        // same null check guards the commit step below.
        if (categories != null) {
            store.timed(providerId, "category-staging") {
                StagingCategoriesStep(
                    store,
                    providerId,
                    sessionId,
                    categories
                )()
            }
        }
        if (categories != null) {
            store.timed(providerId, "category-commit") { CommitCategoriesStep(store, providerId, sessionId)() }
        }
        // The channel steps run even when categories is null.
        store.timed(providerId, "channel-insert-update-delete") { ChannelUpdateStep(store, providerId, sessionId)() }
        store.timed(providerId, "channel-fts-rebuild") { ChannelFtsRebuildStep(store)() }
        afterCatalogApply()
    }
}
