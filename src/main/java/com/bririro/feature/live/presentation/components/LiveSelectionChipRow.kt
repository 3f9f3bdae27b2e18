/*
 * Shows a dim title above a horizontally scrolling row of rounded chips. Selection is not held
 * here: it comes in as selectedKey and is shown by both colour and a check mark. A click only
 * passes the chip's key to onItemClick, so the caller must update selectedKey for the mark to
 * move.
 */
package com.bririro.feature.live.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceHighlight

/**
 * A titled row of chips; the chip whose key is selectedKey is marked, and a click reports the
 * chip's key.
 */
@Composable
internal fun LiveSelectionChipRow(
    title: String,
    items: List<LiveSelectionChip>,
    selectedKey: String?,
    onItemClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    horizontalContentPadding: PaddingValues = PaddingValues(horizontal = 12.dp)
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = onSurfaceDim, style = MaterialTheme.typography.labelMedium)
        LazyRow(contentPadding = horizontalContentPadding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chip keys serve as lazy-list item keys, and Compose requires those keys to be unique
            // within the list.
            items(items, key = { it.key }) { chip ->
                val selected = chip.key == selectedKey
                TvClickableSurface(
                    onClick = { onItemClick(chip.key) },
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = if (selected) primary.copy(alpha = 0.24f) else surfaceHighlight,
                        focusedContainerColor = primary.copy(alpha = 0.36f)
                    )
                ) {
                    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                        // The check-mark prefix marks the selection in the text too, so it stays
                        // visible while focus colour hides the difference.
                        Text(if (selected) "✓ ${chip.label}" else chip.label, color = onSurface, style = MaterialTheme.typography.labelLarge)
                        // The second line is drawn only when the chip has supporting text.
                        chip.supportingText?.let { Text(it, color = onSurfaceDim, style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}
