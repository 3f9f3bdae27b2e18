/*
 * Hides user-protected movie or series browse rows once the level argument reaches 3 and passes
 * lists through unchanged below that. The JvmName keeps the two overloads apart after erasure.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.local.entity.SeriesBrowseEntity

internal class TopRatedPreviewFilter {
    fun filter(entities: List<MovieBrowseEntity>, passwordThreshold: Int): List<MovieBrowseEntity> =
        if (passwordThreshold >= 3) entities.filter { !it.isUserProtected } else entities

    @JvmName("filterSeries")
    fun filter(
        entities: List<SeriesBrowseEntity>,
        parentalControlLevel: Int
    ): List<SeriesBrowseEntity> {
        if (parentalControlLevel < 3) {
            return entities
        }

        return entities.filter { !it.isUserProtected }
    }
}
