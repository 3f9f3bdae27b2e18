/*
 * Orders favorites by ascending position, and equal positions compare as equal, so stable sorts
 * keep their input order.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Favorite
import kotlin.comparisons.compareValues

internal val favoritePositionComparator = Comparator<Favorite> { first, second ->
    compareValues(first.position, second.position)
}
