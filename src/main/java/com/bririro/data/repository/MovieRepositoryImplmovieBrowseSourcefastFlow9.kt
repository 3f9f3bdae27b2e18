/*
 * Applies a level-based filter to a list of browse entities and changes the list only from level 3
 * upward.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity

/**
 * Drops user-protected entries when the level is 3 or higher.
 */
internal class MovieRepositoryImplmovieBrowseSourcefastFlow9 {
    suspend operator fun invoke(
        entities: List<MovieBrowseEntity>,
        level: Int
    ): List<MovieBrowseEntity> {
        // Example: level 4 with [open, protected] gives [open]; level 3 is the lowest value that
        // filters.
        return if (level >= 3) {
            entities.filter { entity ->
                !entity.isUserProtected
            }
        } else {
            // Lower levels skip filtering and hand back the original list object unchanged.
            entities
        }
    }
}
