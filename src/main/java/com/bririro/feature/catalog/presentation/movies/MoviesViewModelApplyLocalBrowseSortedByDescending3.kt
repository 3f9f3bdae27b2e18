package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import kotlin.comparisons.compareValues

// Highest rating first.
internal val movieRatingDescendingComparator = Comparator<Movie> { first, second ->
    compareValues(second.rating, first.rating)
}
