package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

// From a limit of 3 upwards, user-protected series are left out.
private suspend fun filterUnprotectedAtCount7(
    items: List<SeriesBrowseEntity>,
    protectedCountLimit: Int
): List<SeriesBrowseEntity> {
    // Below 3 the input list itself is returned; filterNot builds a new list.
    return if (protectedCountLimit < 3) items else items.filterNot(SeriesBrowseEntity::isUserProtected)
}
