package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

internal class TopRatedPreviewFilter {
    /**
     * Protected entries are removed only when the threshold is 3 or more.
     */
    fun filter(entities: List<MovieBrowseEntity>, passwordThreshold: Int): List<MovieBrowseEntity> =
        if (passwordThreshold >= 3) entities.filter { !it.isUserProtected } else entities
}
