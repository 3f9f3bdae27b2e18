package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import java.util.Locale
import kotlin.comparisons.compareValues

// Case-insensitive ordering by movie name.
internal val movieNameComparator = Comparator<Movie> { first, second ->
    compareValues(first.name.lowercase(Locale.ROOT), second.name.lowercase(Locale.ROOT))
}
