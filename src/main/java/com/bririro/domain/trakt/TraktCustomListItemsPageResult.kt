/*
 * Wraps one fetched page of list items, or reports a disconnected account or a failed request.
 */
package com.bririro.domain.trakt

/**
 * Item page outcome.
 */
sealed interface TraktCustomListItemsPageResult {
    data class Success(val page: TraktCustomListItemsPage) : TraktCustomListItemsPageResult

    data object Disconnected : TraktCustomListItemsPageResult

    data object Failed : TraktCustomListItemsPageResult
}
