/*
 * Lays out the inside of a category row, with the name filling the left side. An optional locked
 * label and an item count follow on the right. The BoxScope receiver means it runs inside a
 * box-scoped content lambda, such as the one the clickable surface in CategoryItemContent
 * supplies.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.feature.catalog.R

internal class CategoryRowContent(private val category: VodCategoryOption) {
    @Composable
    fun androidx.compose.foundation.layout.BoxScope.Content() {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name whatever width the trailing labels leave. Limiting it
                // to one line with an ellipsis stops long names from pushing those labels off the
                // row.
                Text(text = category.name, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyLarge, color = AppColors.textPrimary)
                // Each trailing label brings its own 8dp spacer, so no gap appears when that label
                // is absent.
                if (category.isLocked) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = androidx.compose.ui.res.stringResource(R.string.home_locked_short), color = AppColors.brand, style = MaterialTheme.typography.labelSmall)
                }
                // Counts of zero or below are hidden: a count of 12 shows "12", while a count of 0
                // shows nothing.
                if (category.count > 0) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = category.count.toString(), color = AppColors.textTertiary, style = MaterialTheme.typography.labelMedium)
                }
            }
        
    }
}
