/*
 * Immutable snapshot of custom-list state, keeping per-list items and load timestamps in maps
 * keyed by list id; the query methods read only these fields.
 */
package com.bririro.domain.trakt

import kotlin.Pair

/** UI-independent Trakt custom-list state. */
data class TraktCustomListsState(
    val accountUsername: String? = null,
    val connected: Boolean = false,
    val lists: List<TraktCustomList> = emptyList(),
    val listsLoadedAtMs: Long? = null,
    val refreshingLists: Boolean = false,
    val loadingItems: Set<Long> = emptySet(),
    val itemsByList: Map<Long, List<TraktCustomListItem>> = emptyMap(),
    val itemsLoadedAtMs: Map<Long, Long> = emptyMap(),
    val updatingItems: Set<Pair<Long, TraktCustomListItemIdentity>> = emptySet(),
    val failure: TraktCustomListsFailure? = null
) {
    /**
     * This is true once a timestamp is set, even if lists is empty.
     */
    val listsLoaded: Boolean
        get() = listsLoadedAtMs != null

    fun list(id: Long): TraktCustomList? = lists.firstOrNull { it.id == id }

    /**
     * Only a timestamp marks items as loaded, not an entry in itemsByList.
     */
    fun itemsLoaded(id: Long): Boolean = id in itemsLoadedAtMs

    /**
     * Returns false for a list id with no items entry.
     */
    fun contains(id: Long, identity: TraktCustomListItemIdentity): Boolean =
        itemsByList[id].orEmpty().any { it.identity == identity }
}
