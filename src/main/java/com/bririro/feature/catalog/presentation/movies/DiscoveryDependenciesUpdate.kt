/*
 * Returns a copy of the selection dependencies with only traktDiscoveryState replaced; every other
 * field keeps its value.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktDiscoveryState

internal class DiscoveryDependenciesUpdate {
    suspend operator fun invoke(
        dependencies: MovieCategorySelectionDependencies,
        discoveryState: TraktDiscoveryState
    ): MovieCategorySelectionDependencies {
        return dependencies.copy(traktDiscoveryState = discoveryState)
    }
}
