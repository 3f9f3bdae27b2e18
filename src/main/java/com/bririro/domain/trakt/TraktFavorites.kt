/*
 * Contract for marking or unmarking one favorite and getting the action's outcome.
 */
package com.bririro.domain.trakt

interface TraktFavorites {
    suspend fun setFavorited(
        identity: TraktFavoriteIdentity,
        favorited: Boolean,
    ): TraktFavoriteActionResult
}
