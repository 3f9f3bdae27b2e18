/*
 * Binds one season to a selection callback as a no-argument click handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Season

internal class SeasonSelectAction(
    private val onSeasonSelected: (Season) -> Unit,
    private val season: Season
) : () -> Unit {
    override fun invoke() = onSeasonSelected(season)
}
