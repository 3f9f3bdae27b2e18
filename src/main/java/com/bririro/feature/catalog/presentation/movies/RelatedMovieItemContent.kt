/*
 * Builds the per-index item lambda for a lazy related-movies row. Each index picks a movie from
 * the list and renders it as a 120 dp clickable surface holding its title. The click handler is
 * remembered per callback and movie, so recompositions reuse it until either changes. An index
 * outside the list throws.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Movie

// Item content for the related-movies row: a fixed-width clickable card per movie.
fun RelatedMovieItemContent(
    items: List<Movie>,
    onRelatedClick: (Movie) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onClick = remember(onRelatedClick, item) { MovieDialogAction(onRelatedClick, item) }
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier.width(
            120.dp,
        ),
        content = { RelatedMovieLabel(item) },
    )
}

// The related movie's title, on two lines at most.
@Composable
internal fun RelatedMovieLabel(movie: Movie) {
    // The 8 dp padding keeps the title text off the card edges.
    Text(
        text = movie.name,
        modifier = Modifier.padding(8.dp),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}
