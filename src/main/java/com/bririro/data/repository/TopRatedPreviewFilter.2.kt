package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

internal object TopRatedPreviewFilter {
    fun filter(
        entities: List<SeriesBrowseEntity>,
        parentalControlLevel: Int
    ): List<SeriesBrowseEntity> {
        // Levels below 3 return everything; at 3 and above, user-protected entries are dropped.
        if (parentalControlLevel < 3) {
            return entities
        }

        return entities.filter { !it.isUserProtected }
    }
}
