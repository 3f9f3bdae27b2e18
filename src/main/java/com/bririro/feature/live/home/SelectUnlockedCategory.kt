/*
 * If the selected category is locked, this switches the selection to the first unlocked category
 * in list order. It does nothing in reorder mode, with no selection, or when every category is
 * locked.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.State
import com.bririro.domain.model.Category
import com.bririro.feature.live.presentation.home.HomeUiState

internal fun selectUnlockedCategory(
    isReorderMode: Boolean,
    isCategoryLocked: (Category) -> Boolean,
    viewModel: HomeViewModel,
    uiState: State<HomeUiState>
) {
    if (isReorderMode) return
    val selectedCategory = uiState.value.selectedCategory ?: return
    if (!isCategoryLocked(selectedCategory)) return

    val unlockedCategory = uiState.value.categories.firstOrNull { category ->
        !isCategoryLocked(category)
    } ?: return
    if (unlockedCategory.id != selectedCategory.id) {
        viewModel.selectCategory(unlockedCategory)
    }
}
