/*
 * Source contract for paged favorite listings and for favorite writes.
 */
package com.bririro.domain.trakt

interface TraktFavoritesSource {
    /**
     * Implementations that do not override this report Failed for every type and page.
     */
    suspend fun favorites(
        type: TraktFavoriteType,
        page: Int,
    ): TraktFavoritePageResult = TraktFavoritePageResult.Failed

    suspend fun setFavorited(
        identity: TraktFavoriteIdentity,
        favorited: Boolean,
    ): TraktFavoriteWriteResult
}
