/*
 * Draws one clickable, full-width row in a categories list for the VodCategoryRow at the given
 * index. The row shows its category name in the theme's titleMedium style. Clicking the row
 * reports its category through onCategoryClick.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.bririro.domain.model.Category

internal class VodClassicCategoriesItemContent(
    private val items: List<VodCategoryRow>,
    private val onCategoryClick: (Category) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val rowState = items[index]
        // The click lambda captures this rowState, so a click reports the category of the row
        // composed at this index. The 5 dp vertical padding spaces adjacent rows apart.
        Surface(
            onClick = { onCategoryClick(rowState.category) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 5.dp)
        ) {
            Text(
                text = rowState.category.name,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 18.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
