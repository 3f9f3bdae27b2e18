/*
 * Adapts isLocked into a (Series) -> Boolean using the series' category id, adult flag and
 * user-protection flag.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.State
import com.bririro.domain.model.Series

private class SeriesIsLocked(
    private val uiState: State<SearchUiState>
) : (Series) -> Boolean {
    override fun invoke(seriesItem: Series): Boolean = isLocked(uiState, seriesItem.categoryId, seriesItem.isAdult, seriesItem.isUserProtected)
}
