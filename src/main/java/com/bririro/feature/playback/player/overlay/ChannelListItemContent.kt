/*
 * Draws one row of the player's channel overlay, in two forms. The class is the per-index content
 * lambda for a lazy list over items. It highlights the row whose id equals currentChannelId and
 * attaches the overlay focus requester to that row only. Clicking it selects the channel and then
 * dismisses the overlay. The top-level function draws one given channel as a pill with a logo and
 * a number looked up by id, and reports interaction on both focus and click.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Channel
import com.bririro.domain.playback.archivePlaybackCapability
import com.bririro.feature.playback.R
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.font.FontWeight
import com.bririro.core.ui.design.AppTypography

internal class ChannelListItemContent(
    private val items: List<Channel>,
    private val currentChannelId: Long,
    private val onOverlayInteracted: () -> Unit,
    private val overlayFocusRequester: FocusRequester,
    private val onSelectChannel: (Channel) -> Unit,
    private val onDismiss: () -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // items[i] throws if the list is shorter than the index the lazy list passes in.
        val channel = items[i]
        val isSelected = channel.id == currentChannelId
        // A number of zero or less falls back to the 1-based position. A channel with number 0 at
        // index 4 shows as 5.
        val channelNumber = channel.number.takeIf { it > 0 } ?: (i + 1)
        // Remembered per item slot, this focus flag drives the container colour, the marquee and
        // the text overflow below.
        val isFocused = remember { mutableStateOf(false) }
        // Focus outranks selection. A selected row that is not focused gets 20% brand, and any
        // other row gets the surface colour at 68%.
        val containerColor = when {
            isFocused.value -> AppColors.brand
            isSelected -> AppColors.brand.copy(alpha = 0.20f)
            else -> AppColors.surface.copy(alpha = 0.68f)
        }
        // The lambda is reused across recompositions until onOverlayInteracted changes. Losing
        // focus only clears the flag, while gaining it also reports an interaction.
        val handleFocusChange =
            remember(onOverlayInteracted) {
                { focusState: androidx.compose.ui.focus.FocusState ->
                    isFocused.value = focusState.isFocused
                    if (focusState.isFocused) onOverlayInteracted()
                }
            }
        // Only the selected row carries overlayFocusRequester. If no channel matches
        // currentChannelId, no row in the list has it.
        val modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .onFocusChanged(handleFocusChange)
                .then(if (isSelected) Modifier.focusRequester(overlayFocusRequester) else Modifier)
        // A focused scale of 1 stops the row from growing on focus, so colour alone shows focus.
        val scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
        val shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(16.dp))
        // Both slots get the same value because containerColor already reflects isFocused.
        val colors = ClickableSurfaceDefaults.colors(
            containerColor = containerColor,
            focusedContainerColor = containerColor
        )
        // The channel is one of the keys, so a slot that is reused for another channel gets a new
        // handler instead of selecting the old one.
        val handleClick = remember(
            onSelectChannel,
            channel,
            onDismiss
        ) {
            {
                // The channel is selected first, and the overlay is dismissed after it.
                onSelectChannel(channel)
                onDismiss()
            }
        }
        TvClickableSurface(
            onClick = handleClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            scale = scale
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Numbers are padded to two digits: 7 shows as "07", and 123 stays "123".
                Text(
                    text = channelNumber.toString().padStart(2, '0'),
                    modifier = Modifier.width(32.dp),
                    color = Color.White.copy(alpha = 0.72f),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 13.sp),
                    textAlign = TextAlign.Start
                )
                Text(
                    text = channel.name,
                    modifier =
                        Modifier
                            .weight(1f)
                            .then(
                                if (isFocused.value) {
                                    Modifier.basicMarquee(
                                        iterations = Int.MAX_VALUE,
                                        repeatDelayMillis = 900,
                                        initialDelayMillis = 600,
                                        velocity = 20.dp
                                    )
                                } else {
                                    Modifier
                                }
                            ),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 17.sp),
                    maxLines = 1,
                    overflow = if (isFocused.value) TextOverflow.Clip else TextOverflow.Ellipsis
                )
                // This pill marks the row matching currentChannelId.
                if (isSelected) {
                    StatusPill(
                        label = stringResource(R.string.player_channel_selected),
                        containerColor = AppColors.brandMuted
                    )
                }
                // The archive badge appears only when the channel's archive capability reports
                // that a replay candidate can be built.
                if (channel.archivePlaybackCapability().canBuildReplayCandidate) {
                    StatusPill(
                        label = stringResource(R.string.player_archive_badge),
                        containerColor = AppColors.warning,
                        contentColor = Color.Black
                    )
                }
            }
        }
    }
}


/**
 * This row has no selected highlight and no focus requester. Its number comes from
 * channelNumbersById, not from the channel or a position.
 */
@Composable
internal fun ChannelListItemContent(
    channel: Channel,
    onOverlayInteracted: () -> Unit,
    onSelectChannel: (Channel) -> Unit,
    onDismiss: () -> Unit,
    channelNumbersById: Map<Long, Int>
) {
    // A 999.dp radius is larger than the row height, so the ends are fully rounded.
    val rowShape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(999.dp))
    val rowColors = ClickableSurfaceDefaults.colors(
        containerColor = AppColors.surfaceEmphasis,
        focusedContainerColor = AppColors.brand
    )

    // On click the order is: report the interaction, select the channel, then dismiss.
    TvClickableSurface(
        onClick = {
            onOverlayInteracted()
            onSelectChannel(channel)
            onDismiss()
        },
        modifier = Modifier.onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // Gaining focus also counts as overlay interaction.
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
            // The lookup gives null when the channel's id is missing from the map.
            ChannelNumberText(number = channelNumbersById[channel.id])

            // The logo is larger on compact phone layouts, 34.dp instead of 30.dp, while the
            // padding there is smaller.
            ChannelLogoAvatar(
                channel = channel,
                size = if (compactPhoneLiveTv()) 34.dp else 30.dp
            )

            // Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // The name is one bold line cut with an ellipsis; this row has no marquee.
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
