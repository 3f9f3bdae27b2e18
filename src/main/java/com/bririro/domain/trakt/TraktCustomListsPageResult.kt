/*
 * Outcome of fetching custom lists: the lists themselves, a disconnected account, or a failed
 * request.
 */
package com.bririro.domain.trakt

/**
 * List-page outcome.
 */
sealed interface TraktCustomListsPageResult {
    data class Success(val lists: List<TraktCustomList>) : TraktCustomListsPageResult

    data object Disconnected : TraktCustomListsPageResult

    data object Failed : TraktCustomListsPageResult
}
