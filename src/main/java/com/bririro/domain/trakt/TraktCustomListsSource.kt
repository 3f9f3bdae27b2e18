/*
 * Declares the remote calls behind custom lists. Each write returns the same three-way write
 * result: success, disconnected or failed.
 */
package com.bririro.domain.trakt

/** Remote boundary for Trakt custom lists. */
interface TraktCustomListsSource {
    suspend fun lists(): TraktCustomListsPageResult

    /**
     * Fetches one page per call, chosen by list, item type and page number.
     */
    suspend fun items(
        listId: Long,
        type: TraktCustomListItemType,
        page: Int
    ): TraktCustomListItemsPageResult

    suspend fun setItem(
        listId: Long,
        identity: TraktCustomListItemIdentity,
        included: Boolean
    ): TraktCustomListWriteResult

    suspend fun createList(
        name: String,
        description: String?
    ): TraktCustomListWriteResult

    suspend fun deleteList(listId: Long): TraktCustomListWriteResult

    suspend fun reorderLists(listIds: List<Long>): TraktCustomListWriteResult

    suspend fun reorderItems(
        listId: Long,
        listItemIds: List<Long>
    ): TraktCustomListWriteResult
}
