/*
 * Renders one focusable row of a category list inside a lazy list, looking up the category option
 * by index in a fixed list. A click runs the category's own click and then the dismiss callback. A
 * long click is wired only when the category defines one, and it also dismisses afterward. The
 * visible row content is drawn by CategoryRowContent.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface

private class CategoryItemContent(
    private val items: List<VodCategoryOption>,
    private val onDismiss: () -> Unit
) {
    @Composable
    fun LazyItemScope.CategoryItem(index: Int) {
        // The caller must pass an index below items.size, or this throws.
        val category = items[index]

            // The handlers are remembered with category and onDismiss as keys, so the same
            // function objects survive recomposition until either changes. Focus swaps the
            // container color and adds a 2dp border, but focusedScale 1f keeps the row from
            // growing.
            TvClickableSurface(
                onClick = remember(category, onDismiss) { CategoryClickAndDismiss(category, onDismiss) },
                onLongClick = category.onLongClick?.let { longClick ->
                    remember(longClick, onDismiss) { ActionAndDismiss(longClick, onDismiss) }
                },
                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(14.dp)),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = AppColors.surfaceElevated,
                    focusedContainerColor = AppColors.surfaceEmphasis
                ),
                border = ClickableSurfaceDefaults.border(
                    focusedBorder = Border(
                        border = androidx.compose.foundation.BorderStroke(2.dp, AppColors.focus),
                        shape = RoundedCornerShape(14.dp)
                    )
                ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                content = { CategoryRowContent(category).apply { Content() } }
            )
        
    }
}
