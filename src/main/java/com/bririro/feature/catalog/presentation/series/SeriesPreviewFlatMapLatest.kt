/*
 * Chooses which preview flow feeds the collector: a blank query loads category preview rows, a
 * one-character query uses the short-query flow, and longer queries search. emitAll forwards every
 * value of the chosen flow until it completes.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class SeriesPreviewFlatMapLatest(
    private val model: SeriesViewModel,
    private val params: SeriesCatalogParams
) {
    suspend operator fun invoke(
        collector: FlowCollector<SeriesViewModel.PreviewLoadResult>,
        batchSize: Int
    ) {
        collector.emitAll(
            when {
                params.query.isBlank() -> {
                    val nextCategoryIds = params.providerCategories
                        .take(batchSize)
                        .map { it.id }

                    // No categories, or a batchSize of 0, leaves no ids, so the fallback flow
                    // replaces an empty repository query.
                    if (nextCategoryIds.isEmpty()) {
                        categoryFallbackFlow(model, params)
                    } else {
                        // Requests up to 18 series per category; for example, batchSize 4 with 10
                        // categories asks for the first 4 ids.
                        SeriesPreviewMap(
                            model.seriesRepository.getCategoryPreviewRows(
                                providerId = params.providerId,
                                categoryIds = nextCategoryIds,
                                limitPerCategory = 18
                            ),
                            nextCategoryIds,
                            params,
                            batchSize,
                            model
                        )
                    }
                }
                params.query.length < 2 -> shortQueryFlow(model, params)
                else -> searchFlow(model, params)
            }
        )
    }
}
