/*
 * Collects favorites for the active profile ids and forwards every item of the view model's
 * observed favorite flow to the collector, suspending until it completes.
 */
package com.bririro.feature.catalog.presentation.favorites

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class FavoriteItemsLatestFlow(private val viewModel: FavoritesViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        activeProfileIds: List<Long>
    ) {
        collector.emitAll(
            viewModel.observeFavoriteItems(viewModel.favoriteRepository.getFavorites(activeProfileIds))
        )
    }
}
