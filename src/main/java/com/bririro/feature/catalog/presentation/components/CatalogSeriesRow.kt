/*
 * Draws a category's preview row: a header with the name, a see-all button and an optional pin
 * toggle, above a horizontally scrolling list of keyed items. The Series overload only adds focus
 * tracking and forwards to the generic overload, keying each series by its id.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R

/**
 * A series category's preview row; onFocusOwned runs when focus enters the row.
 */
@Composable
fun CategoryRow(
    categoryName: String,
    items: List<Series>,
    onSelectCategory: () -> Unit,
    onTogglePin: (() -> Unit)?,
    pinned: Boolean,
    onFocusOwned: () -> Unit,
    onCategoryLongClick: (() -> Unit)? = null,
    itemsContent: @Composable (Series) -> Unit
) {
    // hasFocus stays true while this column or anything inside it holds focus, so onFocusOwned
    // runs when focus moves into the row.
    Column(modifier = Modifier.onFocusChanged { if (it.hasFocus) onFocusOwned() }) {
        // The named arguments select the generic overload, and series ids become the lazy-list
        // keys.
        CategoryRow(
            categoryName = categoryName,
            items = items,
            onCategoryClick = onSelectCategory,
            onCategoryPinClick = onTogglePin,
            isCategoryPinned = pinned,
            getKey = { it.id },
            itemContent = itemsContent,
            onCategoryLongClick = onCategoryLongClick
        )
    }
}

/**
 * One category's preview row: its name opens the category, onCategoryPinClick (when given) pins
 * or unpins it; getKey keys the items.
 */
@JvmName("keyedCategoryRow")
@Composable
fun <T : Any> CategoryRow(
    categoryName: String,
    items: List<T>,
    onCategoryClick: () -> Unit,
    onCategoryPinClick: (() -> Unit)?,
    isCategoryPinned: Boolean,
    getKey: (T) -> Any,
    onCategoryLongClick: (() -> Unit)? = null,
    itemContent: @Composable (T) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // A pinned category gets a star before its name, so a pinned "Drama" reads "★ Drama".
            Text(text = (if (isCategoryPinned) "★ " else "") + categoryName, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
            TvButton(onClick = onCategoryClick, onLongClick = onCategoryLongClick) { Text(text = stringResource(R.string.category_see_all)) }
            // Without a pin callback the toggle is left out. Its label names what a press does:
            // unpin when pinned, pin otherwise.
            if (onCategoryPinClick != null) {
                TvButton(onClick = onCategoryPinClick) {
                    Text(text = stringResource(if (isCategoryPinned) R.string.category_options_unpin else R.string.category_options_pin))
                }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // getKey must give each item in the row a distinct key, since a lazy list rejects
            // duplicate keys. Stable keys also keep focus on the same item when the list changes.
            items(items, key = getKey) { item -> itemContent(item) }
        }
    }
}
