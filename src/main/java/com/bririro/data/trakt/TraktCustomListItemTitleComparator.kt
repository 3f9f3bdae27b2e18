/*
 * Wraps another comparator and settles its ties by lowercased title; for example, wrapping the
 * rank comparator, two items both ranked 3 fall back to title order.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktCustomListItem

import kotlin.comparisons.compareValues

internal class TraktCustomListItemTitleComparator(
    private val base: Comparator<TraktCustomListItem>
) : Comparator<TraktCustomListItem> {
    override fun compare(
        first: TraktCustomListItem,
        second: TraktCustomListItem
    ): Int = base.compare(first, second).takeIf { it != 0 }
        ?: compareValues(first.title.lowercase(), second.title.lowercase())
}
