/*
 * Turns the active live source and its provider into a stream of dashboard state. For a
 * provider-backed source, it combines the provider's live categories with its favorite live
 * categories. It drops hidden categories using preferences and emits a mostly empty
 * DashboardProvidersData that holds the category list, the favorite ids and the all-channels
 * selection. A failure in that chain is reported through the view model and replaced by a
 * non-loading fallback. Any other source kind reports an error naming its class and emits a state
 * that holds only the provider.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

// Body of the flatMapLatest over the active live source and its provider.
suspend fun FlowCollector<DashboardProvidersData>.emitLiveSource(sourceWithProvider: Pair<ActiveLiveSource, LegacyProvider>, model: DashboardViewModel) {
    val (source, provider) = sourceWithProvider
    // Cancelling the caller's collection also cancels the inner flow and the repository flows it
    // collects.
    emitAll(
        flow<DashboardProvidersData> {
            // Only ProviderSource gets live data; combine waits for a first value from both
            // category flows and then emits again whenever either changes.
            when (source) {
                is ActiveLiveSource.ProviderSource -> emitAll(
                    model.categoryRepository.getCategories(provider.id, ContentType.LIVE)
                        .combine(model.categoryRepository.getFavoriteCategories(provider.id, ContentType.LIVE)) { categories, favoriteCategories: List<Category> ->
                            DashboardProvidersData(
                                activeProvider = provider,
                                providers = emptyList(),
                                providerIds = emptyList(),
                                categories = categories.applyHiddenCategoryFilters(model.preferencesRepository, provider.id, ContentType.LIVE),
                                adultCategoryProviderIds = emptySet<Long>(),
                                favoriteChannels = emptyList(),
                                accountMoviesChannels = emptyList(),
                                accountSeriesChannels = emptyList(),
                                seriesRows = emptyList(),
                                continueWatchingList = emptyList(),
                                selectedCategoryId = DashboardViewModel.ALL_CHANNELS_ID,
                                isLoading = false,
                                favoriteCategoryIds = favoriteCategories.mapTo(HashSet()) { it.id },
                                rememberedLiveCategoryId = null,
                            )
                        }
                        .catch {
                            // catch handles only exceptions from the flows above it, such as
                            // repository or filter failures; after the fallback below, this inner
                            // flow completes.
                            model.error<DashboardProvidersData>(AppDataSourceError(source, it.message))
                            // Only isLoading and the provider are set; every other field keeps its
                            // default.
                            emit(DashboardProvidersData(isLoading = false, activeProvider = provider))
                        }
                )
                else -> {
                    // The message names the concrete source class through simpleName.
                    model.error<DashboardProvidersData>(
                        AppDataSourceError(
                            source,
                            "Live snapshot layer is not wired for ${source::class.simpleName} yet."
                        )
                    )
                    // Unlike the catch fallback, isLoading is not passed here, so it keeps its
                    // declared default.
                    emit(DashboardProvidersData(activeProvider = provider))
                }
            }
        }
    )
}
