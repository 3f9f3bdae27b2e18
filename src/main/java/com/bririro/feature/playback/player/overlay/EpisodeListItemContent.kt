/*
 * Draws one episode row inside a Box. It stacks the episode list item with, for the selected
 * episode only, a small brand-coloured label from the player_selected string. The BoxScope
 * receiver is not read; layout comes from the inner Column alone.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.design.AppColors
import com.bririro.domain.model.Episode
import com.bririro.feature.playback.R

internal class EpisodeListItemContent(
    val episode: Episode,
    val isSelectedEpisode: Boolean
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        // Filling the width and aligning to top-start puts the label directly under the item,
        // left-aligned, so the row is taller only when the label is shown.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PlayerEpisodeListItem(
                episode = episode,
                isSelected = isSelectedEpisode,
                modifier = Modifier.fillMaxWidth()
            )
            // Unselected rows get no label. The label's 14.dp start and end padding indents it
            // from the row edges, and its 8.dp bottom padding keeps it off the lower edge.
            if (isSelectedEpisode) {
                Text(
                    text = stringResource(R.string.player_selected),
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.brandStrong,
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 8.dp)
                )
            }
        }
    }
}
