package com.bririro.domain.trakt

/**
 * One page of Trakt items from one custom list.
 */
data class TraktCustomListItemsPage(
    val items: List<TraktCustomListItem>,
    val page: Int,
    val hasMore: Boolean,
    val skippedItems: Int = 0
)
