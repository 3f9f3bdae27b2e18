/*
 * Renders the season at a lazy-list index as a SeasonChip. The chip is marked selected when the
 * season equals selectedSeason, and it gets a remembered click action bound to that season.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bririro.domain.model.Season

class SeasonItemContentLambda(
    private val items: List<Season>,
    private val selectedSeason: Season?,
    private val onSeasonSelected: (Season) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
            val season = items[index]
            // Equality check, so a null selectedSeason leaves every chip unselected.
            val selected = season == selectedSeason
            val onClick = remember(onSeasonSelected, season) { SeasonSelectAction(onSeasonSelected, season) }
            SeasonChip(season, selected, onClick)
    }
}
