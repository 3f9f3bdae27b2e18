package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

// From a limit of 3 upwards, user-protected series are left out.
private suspend fun filterUnprotectedAtCount8(
    items: List<SeriesBrowseEntity>,
    protectedCountLimit: Int
): List<SeriesBrowseEntity> {
    // Kept series stay in their original order; an empty input yields an empty list.
    return if (protectedCountLimit < 3) items else items.filterNot(SeriesBrowseEntity::isUserProtected)
}
