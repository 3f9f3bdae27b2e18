package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

/**
 * Drops user-protected entries once the level reaches 3; otherwise returns the list unchanged.
 */
suspend fun fastFlow12Filter(list: List<MovieBrowseEntity>, level: Int): List<MovieBrowseEntity> {
    if (level >= 3) {
        return list.filter { !it.isUserProtected }
    } else {
        // Below 3, including negative levels, the caller's own list comes back uncopied.
        return list
    }
}
