/*
 * Sets viewMode in the UI state from a stored string, converted by VodViewMode.fromStorage.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.VodViewMode
import kotlinx.coroutines.flow.update

internal class StoredViewModeUpdate(private val model: MoviesViewModel) {
    suspend operator fun invoke(mode: String) {
        model._uiState.update { it.copy(viewMode = VodViewMode.fromStorage(mode)) }
    }
}
