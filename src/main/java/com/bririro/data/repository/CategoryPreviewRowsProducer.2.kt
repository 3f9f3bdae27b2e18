/*
 * Streams series previews for a provider into a producer channel as a map from category id to
 * presented series. It drops Stalker wildcard categories, requests hydration for Xtream Codes and
 * Stalker providers, then combines one preview flow per category with the presentation settings
 * flow, sending a fresh map whenever any input changes.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.util.buildPresentedSeries
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Series
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class CategoryPreviewRowsProducer(
    private val impl: SeriesRepositoryImpl,
    private val providerId: Long,
    private val filteredCategories: List<CategoryEntity>,
    private val limitPerCategory: Int,
    private val level: Int
) {
    suspend operator fun invoke(scope: ProducerScope<Map<Long, List<Series>>>) {
        val provider = impl.loadCompatibilityProvider(providerId)
        // For Stalker portals, wildcard series categories are left out, unless that would leave
        // none; then the full list is kept.
        val categoriesToObserve = if (provider?.type == ProviderType.STALKER_PORTAL) {
            val stalker = impl.createStalkerProvider(providerId)
            filteredCategories
                .filterNot { category ->
                    stalker.isWildcardCategory(ContentType.SERIES, category.categoryId)
                }.ifEmpty { filteredCategories }
        } else {
            filteredCategories
        }
        // True only when nothing was dropped, such as 5 filtered and 5 kept; it is passed as
        // allowEmptyPreview to hydration.
        val previewAll = categoriesToObserve.size == filteredCategories.size
        // With no categories, combine over zero flows would send nothing, so one empty map is sent
        // instead.
        if (categoriesToObserve.isEmpty()) {
            scope.send(emptyMap())
            return
        }

        // A null provider or any other type skips hydration.
        if (provider != null && (provider.type == ProviderType.XTREAM_CODES || provider.type == ProviderType.STALKER_PORTAL)) {
            categoriesToObserve.forEach { category ->
                impl.triggerSeriesCategoryHydration(
                    providerId = providerId,
                    categoryId = category.categoryId,
                    provider = provider,
                    limit = limitPerCategory,
                    allowEmptyPreview = previewAll
                )
            }
        }

        // Each preview is paired with its category id so the combined list can be keyed by
        // category.
        val previewFlows = categoriesToObserve.map { category ->
            impl.seriesDao.getByCategoryPreview(
                providerId = providerId,
                categoryId = category.categoryId,
                limit = limitPerCategory
            ).map { entities ->
                // Protected series are hidden from level 3 upwards
                val visible = if (level >= 3) entities.filterNot { it.isUserProtected } else entities
                category.categoryId to visible.map { it.toDomain() }
            }
        }

        // Nothing is sent until every preview flow has emitted once. After that, each change
        // rebuilds all rows, and invoke suspends until the flows end or the scope is cancelled.
        combine(
            combine(previewFlows) { previews -> previews.toList() },
            impl.seriesPresentationSettingsFlow
        ) { previews, presentationSettings ->
            previews
                .associate { (categoryId, series) ->
                    categoryId to buildPresentedSeries(
                        series = series,
                        settings = presentationSettings
                    ).take(limitPerCategory)
                }
        }
            .flowOn(Dispatchers.Default)
            .collect(scope::send)
    }
}
