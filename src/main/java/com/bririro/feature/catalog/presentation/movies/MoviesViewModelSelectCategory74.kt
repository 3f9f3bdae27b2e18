/*
 * Copies a VOD category hydration's loading, appending and page-size values into the UI state. A
 * null hydration changes nothing, and each loading flag stays on while the matching remote request
 * of the view model is in flight.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.update

internal fun MoviesViewModel.applyCategoryHydration(hydration: VodCategoryHydration?) {
    if (hydration == null) return
    _uiState.update { state ->
        state.copy(
            isCategoryInitialLoading = hydration.isInitialLoading || initialRemoteRequestInFlight,
            isCategoryAppending = hydration.isAppending || remotePageRequestInFlight,
            categoryPageSize = hydration.pageSize
        )
    }
}
