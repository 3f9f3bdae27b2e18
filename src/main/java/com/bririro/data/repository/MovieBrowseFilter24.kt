package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

// From a count of 3 upward, user-protected rows are left out.
internal suspend fun movieBrowseFilter24(
    rows: List<MovieBrowseEntity>,
    removedProfileCount: Int,
): List<MovieBrowseEntity> {
    // Below 3, including negative counts, the same list instance comes back unfiltered.
    return rows.takeIf { removedProfileCount < 3 }
        ?: rows.filterNot(MovieBrowseEntity::isUserProtected)
}
