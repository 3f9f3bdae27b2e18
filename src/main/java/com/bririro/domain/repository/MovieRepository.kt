package com.bririro.domain.repository

import com.bririro.domain.model.Category
import com.bririro.domain.model.Movie
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.Flow

interface MovieRepository {
    fun getCategories(providerId: Long): Flow<List<Category>>

    /**
     * Item count per category id.
     */
    fun getCategoryItemCounts(providerId: Long): Flow<Map<Long, Int>>

    fun getLibraryCount(providerId: Long): Flow<Int>

    suspend fun getMovie(id: Long): Movie?

    fun getMoviesByIds(ids: List<Long>): Flow<List<Movie>>

    suspend fun getMoviesByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<Movie>

    fun getMoviesByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<Movie>>

    /**
     * Preview rows keyed by category id, at most limitPerCategory movies each.
     */
    fun getCategoryPreviewRows(
        providerId: Long,
        categoryIds: List<Long>,
        limitPerCategory: Int
    ): Flow<Map<Long, List<Movie>>>

    fun getTopRatedPreview(providerId: Long, limit: Int): Flow<List<Movie>>

    fun getFreshPreview(providerId: Long, limit: Int): Flow<List<Movie>>

    fun searchMovies(providerId: Long, query: String): Flow<List<Movie>>

    /** At most limit other movies like movie: of its category or holding its title, most alike first. */
    suspend fun getRelatedContent(movie: Movie, limit: Int): List<Movie>

    /**
     * Emits null while the category has no hydration record.
     */
    fun observeCategoryHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?>

    suspend fun getMovieDetails(
        providerId: Long,
        movieId: Long,
        presentationHint: MovieDetailPresentationHint?
    ): Result<Movie>

    suspend fun getStreamInfo(movie: Movie): Result<StreamInfo>
}
