package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Movie

// Item content for the related-movies row: a fixed-width clickable card per movie.
fun RelatedMovieItemContent(
    items: List<Movie>,
    onRelatedClick: (Movie) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onClick = remember(onRelatedClick, item) { MovieClickAction(onRelatedClick, item) }
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier.width(
            120.dp,
        ),
        content = { RelatedMovieLabel(item) },
    )
}
