/*
 * Saves typed text as one channel's draft seriesName in shared Compose state keyed by channel id.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import com.bririro.domain.repository.M3uCategoryItem

internal class DraftFirstFieldHandler(
    private val item: M3uCategoryItem,
    private val draft: LiveM3uAssignmentDraft,
    private val state: MutableState<Map<Long, LiveM3uAssignmentDraft>>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Builds a new map from the draft captured at construction, replacing any entry for this
        // channel, so state readers see the change.
        state.value = state.value + (item.channelId to draft.copy(seriesName = value))
    }
}
