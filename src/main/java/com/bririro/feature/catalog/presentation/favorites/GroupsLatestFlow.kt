/*
 * Emits combined favorite groups for the active profiles by merging the LIVE, MOVIE and SERIES
 * group flows through AllGroupsCombiner.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal class GroupsLatestFlow(private val viewModel: FavoritesViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        activeProfileIds: List<Long>
    ) {
        // combine waits until all three flows have emitted once, then re-emits on any change with
        // the latest value of each, passed in live, movies, series order.
        collector.emitAll(
            combine(
                viewModel.favoriteRepository.getGroups(activeProfileIds, ContentType.LIVE),
                viewModel.favoriteRepository.getGroups(activeProfileIds, ContentType.MOVIE),
                viewModel.favoriteRepository.getGroups(activeProfileIds, ContentType.SERIES)
            ) { live, movies, series ->
                AllGroupsCombiner().invoke(live, movies, series)
            }
        )
    }
}
