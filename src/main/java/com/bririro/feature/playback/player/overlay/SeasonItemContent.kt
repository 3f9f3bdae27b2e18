/*
 * Draws one season tab of a lazy list as a TV clickable surface, using the season at the given
 * index. Whether the tab is the selected one is decided by season number, and that choice sets its
 * focus requester, colours, border and tab content. A click runs a SelectSeasonAction built over
 * the shared selectedSeasonNumberState. Every tab gets the same focus properties, built from
 * episodeEntryFocusRequester.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Season

internal class SeasonItemContent(
    val items: List<Season>,
    val selectedSeason: Season,
    val selectedSeasonFocusRequester: FocusRequester,
    val episodeEntryFocusRequester: FocusRequester,
    val selectedSeasonNumberState: MutableState<Int>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if the index is out of range, so the list's item count must match
        // items.size.
        val season = items[index]
        // Compares season numbers, not object equality: another Season instance with the same
        // number still counts as selected, and duplicate numbers would mark several tabs selected.
        val isSelectedSeason = season.seasonNumber == selectedSeason.seasonNumber
        // Unfocused container colour and border depend on selection, while focused colours and the
        // 2.dp focus border are the same for every tab. focusedScale 1f keeps the focused tab at
        // its normal size.
        TvClickableSurface(
            onClick = remember(selectedSeasonNumberState, season) {
                SelectSeasonAction(season, selectedSeasonNumberState)
            },
            modifier = Modifier.then(
                if (isSelectedSeason) {
                    Modifier.focusRequester(selectedSeasonFocusRequester)
                } else {
                    Modifier
                }
            ).focusProperties(
                remember(episodeEntryFocusRequester) {
                    EpisodeEntryFocusProperties(episodeEntryFocusRequester)
                }
            ),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isSelectedSeason) AppColors.brandMuted.copy(alpha = 0.72f) else AppColors.surfaceElevated.copy(alpha = 0.62f),
                contentColor = Color.White,
                focusedContainerColor = AppColors.surface.copy(alpha = 0.76f),
                focusedContentColor = Color.White
            ),
            border = ClickableSurfaceDefaults.border(
                border = Border(
                    border = BorderStroke(1.dp, if (isSelectedSeason) AppColors.brand else AppColors.outline)
                ),
                focusedBorder = Border(
                    border = BorderStroke(2.dp, AppColors.focus)
                )
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
            content = SeasonTabContent(season, isSelectedSeason)
        )
    }
}
