package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

// From a count of 3 upward, user-protected rows are left out.
internal suspend fun movieBrowseFilter26Nested(rows: List<MovieBrowseEntity>, removedProfileCount: Int): List<MovieBrowseEntity> =
    rows.takeIf { removedProfileCount < 3 }
        ?: rows.filterNot(MovieBrowseEntity::isUserProtected)
