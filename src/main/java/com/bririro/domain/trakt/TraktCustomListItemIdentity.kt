/*
 * Identifies a list item by its type and TMDB id, and carries season and episode numbers only
 * where the type needs them.
 */
package com.bririro.domain.trakt

data class TraktCustomListItemIdentity(
    val type: TraktCustomListItemType,
    val tmdbId: Long,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
) {
    init {
        require(tmdbId > 0)
        // The when covers all four types: movies and shows reject any numbering, a season needs
        // seasonNumber >= 0 and no episode, and an episode needs both numbers, so season 0 episode
        // 1 passes but episode 0 throws.
        when (type) {
            TraktCustomListItemType.MOVIE, TraktCustomListItemType.SHOW -> require(seasonNumber == null && episodeNumber == null)
            TraktCustomListItemType.SEASON -> require(seasonNumber != null && seasonNumber >= 0 && episodeNumber == null)
            TraktCustomListItemType.EPISODE -> require(seasonNumber != null && seasonNumber >= 0 && episodeNumber != null && episodeNumber > 0)
        }
    }
}
