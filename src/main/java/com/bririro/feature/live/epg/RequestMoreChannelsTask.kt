/*
 * Appends the next prefetched page of guide channels to the shared base snapshot once it arrives,
 * then schedules the following prefetch. A null page marks the guide as having no more channels,
 * and a page that arrives after the category or provider changed is dropped.
 */
package com.bririro.feature.live.epg

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

internal class RequestMoreChannelsTask(
    private val deferred: Deferred<GuidePrefetchedPage?>,
    private val model: EpgViewModel,
    private val snapshot: GuideBaseSnapshot,
) {
    suspend fun execute() {
        val page = deferred.await() ?: run {
            model.baseGuideSnapshot.update { current -> current?.copy(hasMoreChannels = false) }
            return
        }
        val currentSnapshot = model.baseGuideSnapshot.value ?: return
        // The comparison is against the snapshot captured when the request started, so a page
        // fetched for another listing is discarded.
        if (currentSnapshot.selectedCategoryId != snapshot.selectedCategoryId ||
            currentSnapshot.providerId != snapshot.providerId
        ) {
            return
        }
        val mergedChannels = currentSnapshot.visibleChannels + page.channels
        model.baseGuideSnapshot.update { current ->
            current?.copy(
                channels = mergedChannels,
                filteredChannels = mergedChannels,
                baseProgramsByChannel = current.baseProgramsByChannel + page.programs.programsByChannel,
                rawNextPageOffset = page.nextRawOffset,
                // A full page of 60 channels means more may follow
                hasMoreChannels = page.channels.size >= 60,
            )
        }
        // Passes the updated snapshot, not the captured one, when scheduling the next page.
        model.baseGuideSnapshot.value?.let(model::schedulePrefetchNextPage)
    }
}
