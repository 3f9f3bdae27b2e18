/*
 * Draws one category's preview row of movies: a header with the name, a see-all button and an
 * optional pin button, then a lazy row of movies keyed by id. Drawing each movie is left to the
 * caller's renderMovie. Pin state is not held here; the row reports the toggled value through
 * onPinnedChange and shows whatever isPinned it is given.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.R

/**
 * One category's preview row: its name opens the category, onEdit (when given) pins or unpins it.
 */
@Composable
fun CategoryRow(
    categoryName: String,
    movies: List<Movie>,
    onCategoryClick: () -> Unit,
    onEdit: (() -> Unit)?,
    isPinned: Boolean,
    onPinnedChange: (Boolean) -> Unit,
    renderMovie: @Composable (Movie) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // A pinned category is prefixed with a star.
            Text(text = (if (isPinned) "★ " else "") + categoryName, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
            TvButton(onClick = onCategoryClick) { Text(text = stringResource(R.string.category_see_all)) }
            if (onEdit != null) {
                // onEdit runs first, then onPinnedChange receives the opposite of the current
                // state. For example, pinned true sends false.
                TvButton(onClick = { onEdit(); onPinnedChange(!isPinned) }) {
                    Text(text = stringResource(if (isPinned) R.string.category_options_unpin else R.string.category_options_pin))
                }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Movie ids must be distinct within the list, since they key the lazy row.
            items(movies, key = { it.id }) { movie -> renderMovie(movie) }
        }
    }
}
