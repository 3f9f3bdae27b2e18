/*
 * Composable box content that shows the category name of the row given at construction. The text
 * is padded 8 dp horizontally and 6 dp vertically and uses the theme's titleMedium style.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

private class VodModernShelvesCategoryTitle(
    private val row: VodCategoryRow
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        Text(
            text = row.category.name,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
