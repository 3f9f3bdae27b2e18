package com.bririro.domain.util

/**
 * Rows that mix items from many categories (recents, favourites on the dashboard) cannot offer a
 * per-category PIN unlock, so they leave restricted items out whenever parental control is on.
 */
object AdultContentVisibilityPolicy {
    fun <T> filterForAggregatedSurface(
        items: List<T>,
        parentalControlLevel: Int,
        isRestricted: (T) -> Boolean
    ): List<T> = if (parentalControlLevel <= 0) items else items.filterNot(isRestricted)
}
