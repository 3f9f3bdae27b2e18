/*
 * Orders favorites by ascending position, so lower positions come first and equal positions
 * compare as zero.
 */
package com.bririro.feature.catalog.presentation.series

internal class FavoritePositionComparator : Comparator<com.bririro.domain.model.Favorite> {
    override fun compare(a: com.bririro.domain.model.Favorite, b: com.bririro.domain.model.Favorite): Int =
        compareValues(a.position, b.position)
}
