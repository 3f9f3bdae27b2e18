/*
 * Renders one grid cell by taking the catalog item at the given index and passing it to
 * VodItemCard, together with the movie and series click callbacks and the badge-icon flag.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.bririro.domain.model.Series
import com.bririro.domain.model.VodCatalogItem

internal class SelectedVodCategoryGridItemContent(
    private val items: List<VodCatalogItem>,
    private val onMovieClick: (VodItem) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val useTypeBadgeIcon: Boolean
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // items is read directly by position, so index must be within the list or the call throws.
        VodItemCard(
            items[index],
            onMovieClick,
            onSeriesClick,
            useTypeBadgeIcon
        )
    }
}
