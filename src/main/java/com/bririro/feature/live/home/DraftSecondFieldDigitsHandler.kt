/*
 * Saves typed text, reduced to digits, as one channel's draft seasonNumber in shared Compose state
 * keyed by channel id.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import com.bririro.domain.repository.M3uCategoryItem

internal class DraftSecondFieldDigitsHandler(
    private val item: M3uCategoryItem,
    private val draft: LiveM3uAssignmentDraft,
    private val state: MutableState<Map<Long, LiveM3uAssignmentDraft>>
) : (String) -> Unit {
    /**
     * The copy starts from the draft captured at construction, not the map's current entry; for
     * example "s01" is stored as "01".
     */
    override fun invoke(value: String) {
        // Only digits are kept from the typed text
        state.value = state.value + (item.channelId to draft.copy(seasonNumber = value.filter(Char::isDigit)))
    }
}
