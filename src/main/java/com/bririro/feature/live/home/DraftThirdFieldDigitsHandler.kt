/*
 * Saves typed text, reduced to digits, as one channel's draft episodeNumber in shared Compose
 * state keyed by channel id.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import com.bririro.domain.repository.M3uCategoryItem

internal class DraftThirdFieldDigitsHandler(
    private val item: M3uCategoryItem,
    private val draft: LiveM3uAssignmentDraft,
    private val state: MutableState<Map<Long, LiveM3uAssignmentDraft>>
) : (String) -> Unit {
    /**
     * The copy starts from the draft captured at construction, not the map's current entry; for
     * example "e12" is stored as "12".
     */
    override fun invoke(value: String) {
        // Only digits are kept from the typed text
        state.value = state.value + (item.channelId to draft.copy(episodeNumber = value.filter(Char::isDigit)))
    }
}
