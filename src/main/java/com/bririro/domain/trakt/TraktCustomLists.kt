/*
 * Declares the custom-list operations that callers use, with current data exposed through a state
 * flow. Refreshes return a count or a failure category, while edits, creation, deletion and
 * reordering return an action result.
 */
package com.bririro.domain.trakt

import kotlinx.coroutines.flow.StateFlow

/**
 * Trakt custom-list domain contract.
 */
interface TraktCustomLists {
    val state: StateFlow<TraktCustomListsState>

    suspend fun refreshLists(force: Boolean = false): TraktCustomListRefreshResult

    suspend fun refreshItems(
        listId: Long,
        force: Boolean = false
    ): TraktCustomListItemsRefreshResult

    suspend fun setItem(
        listId: Long,
        item: TraktCustomListItem,
        included: Boolean
    ): TraktCustomListActionResult

    suspend fun createList(
        name: String,
        description: String? = null
    ): TraktCustomListActionResult

    suspend fun deleteList(listId: Long): TraktCustomListActionResult

    suspend fun reorderLists(listIds: List<Long>): TraktCustomListActionResult

    /**
     * Takes whole items here, while the remote source reorders by list item IDs.
     */
    suspend fun reorderItems(
        listId: Long,
        items: List<TraktCustomListItem>
    ): TraktCustomListActionResult
}
