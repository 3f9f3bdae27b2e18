package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.AppTypography
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Channel

@Composable
internal fun ChannelListItemContent(
    channel: Channel,
    onOverlayInteracted: () -> Unit,
    onSelectChannel: (Channel) -> Unit,
    onDismiss: () -> Unit,
    channelNumbersById: Map<Long, Int>
) {
    // A 999 dp corner radius is larger than any row height, so every row draws as a pill.
    val rowShape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(999.dp))
    val rowColors = ClickableSurfaceDefaults.colors(
        containerColor = AppColors.surfaceEmphasis,
        focusedContainerColor = AppColors.brand
    )

    // Interaction is reported before selecting, and dismiss comes last, so the overlay closes only
    // after the new channel is handed over.
    TvClickableSurface(
        onClick = {
            onOverlayInteracted()
            onSelectChannel(channel)
            onDismiss()
        },
        modifier = Modifier.onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // Reporting focus as interaction keeps the overlay active while the D-pad moves
                // between rows without clicking.
                onOverlayInteracted()
            }
        },
        shape = rowShape,
        colors = rowColors
    ) {
        // Content
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (compactPhoneLiveTv()) 6.dp else 8.dp,
                    vertical = if (compactPhoneLiveTv()) 6.dp else 7.dp
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The number is null when the channel id has no entry in the map.
            ChannelNumberText(number = channelNumbersById[channel.id])

            // Compact phone layout uses a larger logo (34 dp against 30 dp) even though its
            // padding is smaller.
            ChannelLogoAvatar(
                channel = channel,
                size = if (compactPhoneLiveTv()) 34.dp else 30.dp
            )

            // Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // One line with an ellipsis keeps every row the same height whatever the channel
                // name's length.
                Text(
                    text = channel.name,
                    style = AppTypography.LabelLarge.copy(
                        fontWeight = FontWeight.Bold,
                        color = AppColors.OnSurface
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
