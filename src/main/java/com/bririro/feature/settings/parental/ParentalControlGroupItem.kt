/*
 * Draws one row of the category list, choosing a protection card or a visibility card by the
 * current mode; each card's toggle goes to the view model.
 */
package com.bririro.feature.settings.parental

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ParentalControlGroupItem(
    scope: LazyItemScope,
    index: Int,
    items: List<CategoryControlItem>,
    viewModel: ParentalControlGroupViewModel,
    currentMode: MutableState<CategoryControlsMode>
) {
    // index must lie within items, or the lookup throws.
    val item = items[index]
    when (currentMode.value) {
        CategoryControlsMode.PROTECTION -> CategoryProtectionCard(
            item = item,
            onToggle = { viewModel.toggleCategoryProtection(item.category) }
        )
        CategoryControlsMode.VISIBILITY -> CategoryVisibilityCard(
            item = item,
            onToggle = { viewModel.toggleCategoryHidden(item) }
        )
    }
}
