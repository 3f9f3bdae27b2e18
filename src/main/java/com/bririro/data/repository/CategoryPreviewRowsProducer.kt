/*
 * Streams a map of category ID to preview movies for one provider into the producer channel. It
 * triggers hydration for each chosen category, then combines one DAO-backed CategoryPreviewFlow
 * per category with the presentation settings, re-sending the whole map on any row or settings
 * change.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.ProviderType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

internal suspend fun ProducerScope<Map<Long, List<Movie>>>.produceCategoryPreviewRows(
    impl: MovieRepositoryImpl,
    providerId: Long,
    filteredCategories: List<CategoryEntity>,
    limitPerCategory: Int,
    level: Int
) {
    val provider = impl.loadCompatibilityProvider(providerId)
    // Stalker wildcard categories are left out of previews unless that would leave none.
    val previewCategories = if (provider?.type == ProviderType.STALKER_PORTAL) {
        val stalkerProvider = impl.createStalkerProvider(providerId)
        val filtered = filteredCategories.filterNot { category ->
            stalkerProvider.isWildcardCategory(ContentType.MOVIE, category.categoryId)
        }
        filtered.ifEmpty { filteredCategories }
    } else {
        filteredCategories
    }

    // True only if no wildcard was dropped or the fallback restored all; e.g. 5 categories with 2
    // wildcards gives 3 versus 5, so false.
    val suppressUnderlyingFetchError = previewCategories.size == filteredCategories.size
    // Empty only when filteredCategories was empty; sending an empty map gives collectors a result
    // instead of nothing.
    if (previewCategories.isEmpty()) {
        send(emptyMap())
        return
    }

    previewCategories.forEach { category ->
        impl.triggerXtreamCategoryHydration(
            providerId,
            category.categoryId,
            true,
            false,
            limitPerCategory,
            suppressUnderlyingFetchError
        )
    }
    val sourceFlows = previewCategories.map { category ->
        CategoryPreviewFlow(
            impl.movieDao.getByCategoryPreview(providerId, category.categoryId, limitPerCategory),
            level,
            category
        )
    }
    // Nothing is sent until every category flow and the settings flow emit once; each category is
    // then capped at limitPerCategory movies from offset 0, with mapping on Dispatchers.Default.
    combine(
        combine(sourceFlows) { previews ->
            previews.associate { it.first to it.second }
        },
        impl.moviePresentationSettingsFlow
    ) { previews, settings ->
        previews.mapValues { (_, rows) ->
            CategoryPresentationSelector.selectMovies(
                movies = rows.map { it.applyMoviePresentation(settings) },
                pageSize = limitPerCategory,
                offset = 0
            )
        }
    }.flowOn(Dispatchers.Default)
        .collect { previews -> send(previews) }
}
