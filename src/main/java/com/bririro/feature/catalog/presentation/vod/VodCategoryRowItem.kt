/*
 * Draws one video-on-demand category as a clickable header above a horizontally scrolling row of
 * item cards, and draws nothing at all when the category has no items. A click on the header sends
 * the whole row back through onCategoryClick. Each card gets the movie and series click callbacks
 * and the badge flag unchanged, so choosing between a movie and a series is left to VodItemCard.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

@Composable
internal fun VodCategoryRowItem(
    row: VodCategoryRow,
    onCategoryClick: (VodCategoryRow) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onSeriesClick: (Series) -> Unit,
    useTypeBadgeIcon: Boolean
) {
    // Returning before the Column means an empty category adds no header, no status line and no
    // 8.dp gap to the surrounding list.
    if (row.items.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header is a clickable Surface, so the title and the status text act as one target.
        Surface(
            onClick = { onCategoryClick(row) },
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    text = row.category.name,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
                // The second line is added only when statusText is non-null; otherwise the header
                // shows just the category name.
                row.statusText?.let { status ->
                    Text(
                        text = status,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keys come from stableId, and the lazy list requires every key in the row to be
            // distinct, so a duplicate makes Compose throw; stable keys also keep item state tied
            // to the same item when the list changes.
            items(row.items, key = { item -> item.stableId }) { item ->
                VodItemCard(
                    item = item,
                    onMovieClick = onMovieClick,
                    onSeriesClick = onSeriesClick,
                    useTypeBadgeIcon = useTypeBadgeIcon
                )
            }
        }
    }
}
