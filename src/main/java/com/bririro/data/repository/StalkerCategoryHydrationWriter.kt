/*
 * Persists one fetched Stalker VOD category page by storing its movies, recounting the category's
 * stored rows and recording a hydration row for the attempt. The caller reads the results back
 * through the shared refs currentCount and currentHydration.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.first

internal class StalkerCategoryHydrationWriter(
    private val repository: MovieRepositoryImpl,
    private val providerId: Long,
    private val entities: List<MovieEntity>,
    private val categoryId: Long,
    private val currentCount: Ref.IntRef,
    private val currentHydration: Ref.ObjectRef<MovieCategoryHydrationEntity?>,
    private val attemptStartedAt: Long,
    private val truncated: Boolean,
    private val terminationReason: String?,
    private val result: Result<StalkerPagedResult<Movie>>,
    private val pageComplete: Boolean,
    private val pageFingerprint: String
) {
    suspend fun hydrate() {
        repository.movieDao.upsertCategoryPage(providerId, entities)
        // The count is taken after the upsert, so it includes this page's movies; first() reads
        // only the flow's current value.
        currentCount.element = repository.movieDao.getCountByCategory(providerId, categoryId)
            .first()
        // Precondition: result must be a Result.Success, or this cast throws after the movies are
        // stored but before any hydration row is written.
        val fetchedPage = (result as Result.Success<StalkerPagedResult<Movie>>).data
        // The status comes from truncated, and the completeness flag is true only when the page
        // was complete and not truncated.
        val hydration = MovieCategoryHydrationEntity(
            providerId,
            categoryId,
            attemptStartedAt,
            currentCount.element,
            if (truncated) {
                "TRUNCATED"
            } else {
                "SUCCESS"
            },
            terminationReason,
            fetchedPage.page,
            fetchedPage.page,
            fetchedPage.page,
            fetchedPage.totalPages,
            fetchedPage.advertisedTotalItems,
            fetchedPage.advertisedTotalPages,
            pageComplete && !truncated,
            fetchedPage.pageSize,
            0L,
            0,
            3,
            pageFingerprint
        )
        currentHydration.element = hydration
        repository.movieCategoryHydrationDao.upsert(
            hydration
        )
    }
}
