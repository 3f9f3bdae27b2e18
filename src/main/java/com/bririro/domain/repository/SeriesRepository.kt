package com.bririro.domain.repository

import com.bririro.domain.model.Category
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.Flow

interface SeriesRepository {
    fun getCategories(providerId: Long): Flow<List<Category>>

    /**
     * Item count per category id.
     */
    fun getCategoryItemCounts(providerId: Long): Flow<Map<Long, Int>>

    fun getLibraryCount(providerId: Long): Flow<Int>

    fun getSeriesByIds(ids: List<Long>): Flow<List<Series>>

    suspend fun getSeriesByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<Series>

    fun getSeriesByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<Series>>

    /**
     * Preview rows keyed by category id, at most limitPerCategory series each.
     */
    fun getCategoryPreviewRows(
        providerId: Long,
        categoryIds: List<Long>,
        limitPerCategory: Int
    ): Flow<Map<Long, List<Series>>>

    fun getTopRatedPreview(providerId: Long, limit: Int): Flow<List<Series>>

    fun getFreshPreview(providerId: Long, limit: Int): Flow<List<Series>>

    fun searchSeries(providerId: Long, query: String): Flow<List<Series>>

    /**
     * Emits null while the category has no hydration record.
     */
    fun observeCategoryHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?>

    suspend fun getEpisodeStreamInfo(episode: Episode): Result<StreamInfo>

    /**
     * The stored series with its seasons and episodes, as its provider lists them now.
     */
    suspend fun getSeriesDetails(providerId: Long, seriesId: Long): Result<Series>
}
