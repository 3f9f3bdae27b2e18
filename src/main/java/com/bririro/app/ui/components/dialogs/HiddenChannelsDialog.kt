/*
 * Shows a dialog listing hidden channels, where clicking a row passes that channel to onUnhide and
 * a top action calls onUnhideAll. The dialog keeps no list of its own: rows only disappear when
 * the caller recomposes it with a shorter hiddenChannels. Both the footer close button and
 * dismissing the dialog go to onDismiss. HiddenChannelRow draws one entry with the same focus
 * styling as the unhide-all surface, but with smaller corners and a translucent resting
 * background.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.R
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.primaryLight
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.Channel

/**
 * Keeps no state of its own and reports every action through the callbacks, so the caller owns the
 * hidden set and decides what to remove.
 */
@Composable
fun HiddenChannelsDialog(
    hiddenChannels: List<Channel>,
    onUnhide: (Channel) -> Unit,
    onUnhideAll: () -> Unit,
    onDismiss: () -> Unit
) {
    // The trailing lambda is the dialog body: the unhide-all surface first, then one row per
    // hidden channel.
    PremiumDialog(
        title = stringResource(R.string.hidden_channels_dialog_title),
        subtitle = stringResource(R.string.hidden_channels_dialog_subtitle),
        onDismiss = onDismiss,
        widthFraction = 0.55f,
        maxWidth = 0.95f,
        heightFraction = 0.85f,
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.hidden_channels_dialog_close),
                    onClick = onDismiss
                )
            }
        ) {
        // The "unhide all" action stays visible but is disabled when nothing is hidden
        TvClickableSurface(
            onClick = onUnhideAll,
            modifier = Modifier.fillMaxWidth(),
            enabled = hiddenChannels.isNotEmpty(),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = surfaceElevated,
                focusedContainerColor = surfaceHighlight
            ),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(2.dp, primaryLight),
                    shape = RoundedCornerShape(10.dp)
                )
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
        ) {
            Text(
                stringResource(R.string.hidden_channels_unhide_all),
                style = MaterialTheme.typography.bodyMedium,
                color = onSurface,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)
            )
        }

        // Rows follow the list order; with an empty list the body shows only the disabled
        // unhide-all surface.
        hiddenChannels.forEach { channel ->
            key(channel.id) {
                // key(channel.id) ties each row's remembered lambda to its channel, so removing
                // one channel does not shift cached callbacks onto neighbouring rows; remember
                // reuses the lambda until onUnhide or the channel value changes.
                val onClick = remember(onUnhide, channel) { { onUnhide(channel) } }
                HiddenChannelRow(
                    channel = channel,
                    onClick = onClick
                )
            }
        }
        }
    }

@Composable
private fun HiddenChannelRow(
    channel: Channel,
    onClick: () -> Unit
) {
    // A focusedScale of 1f keeps the row from growing on focus, so focus shows only through the
    // highlight colour and the primaryLight border.
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated.copy(alpha = 0.4f),
            focusedContainerColor = surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, primaryLight),
                shape = RoundedCornerShape(8.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all remaining row width, and 12dp stays clear at its end.
            Text(
                text = channel.name,
                style = MaterialTheme.typography.bodySmall,
                color = onSurface,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 12.dp)
            )
        }
    }
}
