/*
 * Outcome of fetching a favorites page: the page itself, a disconnected state, or a failure
 * without detail.
 */
package com.bririro.domain.trakt

sealed interface TraktFavoritePageResult {
    data class Success(val page: TraktFavoritePage) : TraktFavoritePageResult

    data object Disconnected : TraktFavoritePageResult

    data object Failed : TraktFavoritePageResult
}
