/*
 * Orders group favorites by ascending position, using the same rule as favoritePositionComparator,
 * so ties keep their input order.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Favorite
import kotlin.comparisons.compareValues

internal val groupFavoritePositionComparator = Comparator<Favorite> { first, second ->
    compareValues(first.position, second.position)
}
