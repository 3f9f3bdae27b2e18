/*
 * Wraps the app shell's channel row for the live lists. It picks the badge text, attaches the
 * given content description for accessibility, and turns the remote's MENU key into the long-press
 * callback. The reorder and selection flags and the row height are passed through as the shell
 * row's moving, highlighted and height settings.
 */
package com.bririro.feature.live.presentation.components

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.bririro.domain.model.Channel
import com.bririro.app.ui.components.shell.LiveChannelRowSurface as ShellLiveChannelRowSurface

/**
 * A channel row of the live lists: the shell's channel row, badged with the channel's provider
 * (or as live while it plays), the remote's MENU key acting as a long press.
 */
@Composable
fun LiveChannelRowSurface(
    channel: Channel,
    currentNowTickMillis: Long,
    onClick: () -> Unit,
    providerLabel: String?,
    modifier: Modifier = Modifier,
    onLongClick: () -> Unit,
    isCurrentOrCatchUpPlaying: Boolean,
    isReorderModeActive: Boolean,
    isSelected: Boolean,
    rowHeight: Dp,
    liveBadgeContentDescription: String,
    noScheduleContentDescription: String,
    lockedContentDescription: String,
    movingBadgeContentDescription: String,
    savedBadgeContentDescription: String,
    catchUpBadgeContentDescription: String,
    contentDescription: String
) {
    // The provider label takes precedence. The live badge text is used only when there is no
    // provider label and the channel is playing; otherwise the badge is null.
    ShellLiveChannelRowSurface(
        channel = channel,
        nowMs = currentNowTickMillis,
        onClick = onClick,
        badge = providerLabel ?: liveBadgeContentDescription.takeIf { isCurrentOrCatchUpPlaying },
        modifier = modifier
            .semantics { this.contentDescription = contentDescription }
            .onPreviewKeyEvent { event ->
                val isMenu = event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_MENU
                // Firing on key up only means that the repeated key-down events of a held MENU key
                // do not call onLongClick several times.
                if (isMenu && event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onLongClick()
                // Returning isMenu consumes both the down and up events of MENU before the shell
                // row sees them, while all other keys pass through.
                isMenu
            },
        onLongClick = onLongClick,
        moving = isReorderModeActive,
        highlighted = isSelected,
        height = rowHeight
    )
}
