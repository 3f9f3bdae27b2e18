package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import kotlin.comparisons.compareValues

// Most recently watched first.
internal val movieLastWatchedDescendingComparator = Comparator<Movie> { first, second ->
    compareValues(second.lastWatchedAt, first.lastWatchedAt)
}
