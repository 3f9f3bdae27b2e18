/*
 * Copies the loading flags and page size from a category hydration into UI state; a null hydration
 * leaves the state unchanged.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.update

internal suspend fun SeriesViewModel.applyHydration(hydration: VodCategoryHydration?) {
    if (hydration == null) return
    // Each flag stays true while this view model's own request is in flight, even when the
    // hydration reports that loading has finished.
    _uiState.update { state ->
        state.copy(
            isInitialLoading = hydration.isInitialLoading || initialRemoteRequestInFlight,
            isAppending = hydration.isAppending || remotePageRequestInFlight,
            pageSize = hydration.pageSize
        )
    }
}
