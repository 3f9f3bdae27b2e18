/*
 * Renders one category row of the series catalog for a lazy list index. It takes the category name
 * and its series from a list of map entries, looks up the matching Category by name, and wires up
 * the row's click, pin action, pinned flag and one card per series. The lock predicates decide
 * whether category and series clicks go to the protected or the normal callbacks. A card can carry
 * the initial focus requester.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.bririro.domain.model.Category
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.SeriesCard

/**
 * Holds everything the row needs as constructor values, so invoke can be called per index.
 * categoryByName may lack a name that appears in items; the row still renders then, but it has no
 * pin action and counts as unpinned.
 */
internal class CategoryRowItem(
    private val items: List<Map.Entry<String, List<Series>>>,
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
    private val onShowDialog: (Series) -> Unit
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
                                                    // The destructured items is this entry's series list
                                                    // and shadows the field of the same name; index must
                                                    // lie within the field's bounds or the lookup
                                                    // throws.
                                                    val (categoryName, items) = items[index]
                                                    // The pin action is null and isCategoryPinned is
                                                    // false when the name has no Category. Otherwise the
                                                    // row counts as pinned when its id is in
                                                    // uiState.pinnedCategoryIds, and getKey keys the
                                                    // cards by series id.
                                                    CategoryRow(
                                                        categoryName = categoryName,
                                                        items = items,
                                                        onCategoryClick = {
                                                            val category = categoryByName[categoryName].takeIf { it?.let(isCategoryLocked) == true }
                                                            if (category != null) {
                                                                // Reached only when the name resolves to a Category
                                                                // and isCategoryLocked returns true for it; a name
                                                                // missing from categoryByName falls through to
                                                                // onSelectCategory instead.
                                                                openProtectedCategory(category)
                                                            } else {
                                                                onSelectCategory(categoryName)
                                                            }
                                                        },
                                                        onCategoryPinClick = categoryByName[categoryName]?.let { category ->
                                                            { onToggleCategoryPinned(category) }
                                                        },
                                                        isCategoryPinned = categoryByName[categoryName]
                                                            ?.id
                                                            ?.let(uiState.pinnedCategoryIds::contains)
                                                            ?: false,
                                                        getKey = { it.id },
                                                        itemContent = { series ->
                                                            val isLocked = isSeriesLocked(series)
                                                            SeriesCard(
                                                                series = series,
                                                                onClick = {
                                                                    if (isLocked) {
                                                                        // isLocked is computed once per card, and both
                                                                        // onClick and the card's isLocked flag use it, so
                                                                        // the routing and the displayed lock state agree.
                                                                        onProtectedSeriesClick(series)
                                                                    } else {
                                                                        onSeriesClick(series)
                                                                    }
                                                                },
                                                                // Only the fallback series receives the initial focus.
                                                                modifier = if (fallbackSeriesId == null || series.id != fallbackSeriesId) {
                                                                    Modifier
                                                                } else {
                                                                    // Example: with fallbackSeriesId 7, only cards whose
                                                                    // series id is 7 get the requester; with null, every
                                                                    // card gets the plain Modifier.
                                                                    Modifier.focusRequester(initialFocusRequester)
                                                                },
                                                                onLongClick = {
                                                                    onShowDialog(series)
                                                                },
                                                                isLocked = isLocked
                                                            )
                                                        }
                                                    )
    }
}
