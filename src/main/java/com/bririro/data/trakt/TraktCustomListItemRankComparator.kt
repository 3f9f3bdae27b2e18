/*
 * Orders custom list items by ascending rank, treating a null rank as Int.MAX_VALUE so unranked
 * items sort after ranked ones.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktCustomListItem

import kotlin.comparisons.compareValues

internal class TraktCustomListItemRankComparator : Comparator<TraktCustomListItem> {
    override fun compare(
        first: TraktCustomListItem,
        second: TraktCustomListItem
    ): Int = compareValues(first.rank ?: Int.MAX_VALUE, second.rank ?: Int.MAX_VALUE)
}
