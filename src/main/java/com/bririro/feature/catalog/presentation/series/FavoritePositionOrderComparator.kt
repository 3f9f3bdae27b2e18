/*
 * Orders favorites by ascending position; equal positions compare as zero, so stable sorts keep
 * their existing order.
 */
package com.bririro.feature.catalog.presentation.series

internal class FavoritePositionOrderComparator : Comparator<com.bririro.domain.model.Favorite> {
    override fun compare(a: com.bririro.domain.model.Favorite, b: com.bririro.domain.model.Favorite): Int =
        compareValues(a.position, b.position)
}
