/*
 * Maps each group, in order, to a management UI model with its count looked up by group id,
 * defaulting to 0, and the flag set to false.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.VirtualGroup

internal class SeriesGroupManagementMapper {
    operator fun invoke(
        groups: List<VirtualGroup>,
        counts: Map<Long, Int>
    ): List<SavedGroupManagementUiModel> =
        groups.map { group ->
            SavedGroupManagementUiModel(
                group,
                counts[group.id] ?: 0,
                false
            )
        }
}
