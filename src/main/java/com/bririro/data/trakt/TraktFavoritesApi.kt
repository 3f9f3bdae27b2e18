package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoritePage
import com.bririro.domain.trakt.TraktFavoriteType

/**
 * Only setFavorited must be implemented; favorites defaults to an empty page echoing the requested
 * page number.
 */
interface TraktFavoritesApi {
    /** Fetches one page of Trakt favorites; returns an empty page unless overridden. */
    suspend fun favorites(accessToken: String?, type: TraktFavoriteType, page: Int): TraktFavoritePage =
        TraktFavoritePage(emptyList(), page, false)
    /** Adds the identity to, or removes it from, the Trakt favorites list. */
    suspend fun setFavorited(accessToken: String?, identity: TraktFavoriteIdentity, favorited: Boolean)
}
