/*
 * Fetches one movie category's timed outcome through SyncManager, turning the stored
 * CategoryEntity into the Xtream category form that the manager's fetch takes.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie

private class MovieCategoryOutcomeFetcher(
    private val manager: SyncManager
) {
    suspend operator fun invoke(
        provider: LegacyProvider,
        xtreamProvider: XtreamProvider,
        category: CategoryEntity
    ): TimedCategoryOutcome<Movie> = with(manager) {
        // Runs inside with(manager), so the manager's members resolve without a qualifier.
        fetchMovieCategoryOutcome(provider, xtreamProvider, category.toXtreamCategory())
    }
}
