/*
 * Declares suspend operations on Trakt custom lists: reading lists and paged items, creating and
 * deleting lists, setting an item's inclusion, and reordering lists or items. Every call takes a
 * nullable access token.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktCustomList
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListItemsPage

interface TraktCustomListsApi {
    suspend fun lists(accessToken: String?): List<TraktCustomList>
    suspend fun setItem(
        accessToken: String?,
        listId: Long,
        identity: TraktCustomListItemIdentity,
        included: Boolean
    )
    suspend fun createList(accessToken: String?, name: String, description: String?): TraktCustomList
    suspend fun deleteList(accessToken: String?, listId: Long)
    /**
     * Items are fetched one page at a time for one item type, so callers wanting everything must
     * request successive pages.
     */
    suspend fun items(
        accessToken: String?,
        listId: Long,
        type: TraktCustomListItemType,
        page: Int
    ): TraktCustomListItemsPage
    suspend fun reorderLists(accessToken: String?, listIds: List<Long>)
    suspend fun reorderItems(
        accessToken: String?,
        listId: Long,
        listItemIds: List<Long>
    )
}
