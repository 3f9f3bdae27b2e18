/*
 * Removes user-protected entities when level is 3 or more; for example, level 2 returns the list
 * unchanged and level 3 drops them.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

internal class FreshPreviewProtectedFilter : (List<SeriesBrowseEntity>, Int) -> List<SeriesBrowseEntity> {
    override fun invoke(
        entities: List<SeriesBrowseEntity>,
        level: Int
    ): List<SeriesBrowseEntity> {
        return if (level >= 3) entities.filterNot { it.isUserProtected } else entities
    }
}
