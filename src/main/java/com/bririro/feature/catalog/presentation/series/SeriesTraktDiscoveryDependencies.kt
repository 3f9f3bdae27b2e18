/*
 * Returns a copy of the dependencies with only traktDiscoveryState replaced by the new value,
 * leaving the passed object unchanged.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktDiscoveryState

private class SeriesTraktDiscoveryDependencies {
    suspend operator fun invoke(
        dependencies: SeriesCategorySelectionDependencies,
        value: TraktDiscoveryState
    ): SeriesCategorySelectionDependencies = dependencies.copy(
        traktDiscoveryState = value
    )
}
