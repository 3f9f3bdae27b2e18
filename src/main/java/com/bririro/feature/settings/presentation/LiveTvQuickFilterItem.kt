/*
 * Renders one quick filter as a rounded, elevated row with its text and a Remove button, as a
 * composable item lambda for a lazy list. The index picks the filter string from items, and
 * pressing the button passes that same string to onRemoveFilter.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.surfaceElevated

class LiveTvQuickFilterItem(
    private val items: List<String>,
    private val onRemoveFilter: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so callers must pass indices within this same list.
        val filter = items[index]
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(surfaceElevated, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    filter,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = onSurface
                )
                TvButton(
                    onClick = { onRemoveFilter(filter) },
                    content = { Text("Remove") }
                )
            }
        }
    }
}
