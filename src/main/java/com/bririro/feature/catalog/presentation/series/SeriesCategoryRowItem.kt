/*
 * Renders one category row of a lazy list. The entry at the given index is read as a category name
 * and its series. The name is looked up in categoryByName, and CategoryRow gets actions for
 * selecting, pinning and long-pressing the category. A locked category goes to
 * openProtectedCategory instead of onSelectCategory. Each card's click branches the same way on
 * isSeriesLocked.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.bririro.domain.model.Category
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.SeriesCard

/**
 * Implements the composable (LazyItemScope, Int) -> Unit type, so an instance can be passed
 * directly as item content; the scope argument is not used.
 */
internal class SeriesCategoryRowItem(
    private val items: List<*>,
    private val categoryByName: Map<String, Category>,
    private val isCategoryLocked: (Category) -> Boolean,
    private val openProtectedCategory: (Category) -> Unit,
    private val onSelectCategory: (String) -> Unit,
    private val uiState: SeriesUiState,
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val isSeriesLocked: (Series) -> Boolean,
    private val fallbackSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
    private val onShowCategoryOptions: ((String) -> Unit)? = null
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Each element of items must be a Map.Entry from a category name to its series; only the
        // Map.Entry part of the cast is checked at runtime.
        val (categoryName, seriesList) = items[index] as Map.Entry<String, List<Series>>
        // A name with no entry here gives null, so the row gets no pin action and no long-press
        // action, and selecting it always calls onSelectCategory.
        val category = categoryByName[categoryName]
        // Only set when the category is locked
        val protectedCategory = category?.takeIf(isCategoryLocked)
        // The remember keys rebuild the lambda only when the lock state, callbacks or name change,
        // so CategoryRow keeps the same action across recompositions.
        val selectedCategoryAction: () -> Unit = remember(protectedCategory, openProtectedCategory, onSelectCategory, categoryName) {
            {
                if (protectedCategory != null) {
                    openProtectedCategory(protectedCategory)
                } else {
                    onSelectCategory(categoryName)
                }
            }
        }
        // This stays null when the category is unknown, which leaves CategoryRow without a pin
        // toggle.
        val pinToggleAction = category?.let { sourceCategory ->
            remember(onToggleCategoryPinned, sourceCategory) { { onToggleCategoryPinned(sourceCategory) } }
        }
        // Pinned is true when the category's id is in uiState.pinnedCategoryIds. Only the card
        // whose id equals fallbackSeriesId gets initialFocusRequester; every other card gets null.
        CategoryRow(
            categoryName = categoryName,
            items = seriesList,
            onSelectCategory = selectedCategoryAction,
            onTogglePin = pinToggleAction,
            pinned = uiState.pinnedCategoryIds.contains(category?.id),
            onFocusOwned = {},
            // A long press on the row's category opens its options; not for a locked one.
            onCategoryLongClick = onShowCategoryOptions?.takeIf { category != null && protectedCategory == null }?.let { show -> { show(categoryName) } },
            itemsContent = { series ->
                val isLocked = isSeriesLocked(series)
                SeriesCard(
                    series = series,
                    onClick = {
                        if (isLocked) {
                            // Locked series go to a separate handler and never reach
                            // onSeriesClick.
                            onProtectedSeriesClick(series)
                        } else {
                            onSeriesClick(series)
                        }
                    },
                    focusRequester = if (series.id == fallbackSeriesId) initialFocusRequester else null,
                    isLocked = isLocked,
                    onLongClick = { onShowDialog(series) },
                )
            },
        )
    }
}
