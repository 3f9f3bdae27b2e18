package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

internal class MovieBrowseFastFlow18Filter {
    // Protected entries are dropped once the level reaches 3.
    suspend operator fun invoke(entities: List<MovieBrowseEntity>, level: Int): List<MovieBrowseEntity> {
        return when {
            // Below 3, including negative levels, the same input list is returned unfiltered.
            level < 3 -> entities
            else -> entities.filter { !it.isUserProtected }
        }
    }
}
