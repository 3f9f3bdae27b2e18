/*
 * Shows a modal options sheet for one item: a favourite toggle, optional channel actions (move,
 * details, lock, split-view queue, hide, remove from recent), and add or remove membership in each
 * custom group, plus an optional path to name and create a new group. Every button and the
 * dialog's dismiss request go through guard lambdas that do nothing until canInteract turns true.
 * A LaunchedEffect sets that flag about 500 ms after first composition, while a child coroutine
 * tries to focus the favourite button once per frame. A preview key handler on the sheet also
 * drops confirm-key releases during that window. The shared showCreateGroupDialog flag swaps this
 * sheet for CreateGroupDialog, so only one of the two is ever composed. Width is a fixed 400 dp on
 * television devices and is chosen by window-width breakpoints elsewhere.
 */
package com.bririro.app.ui.components.dialogs

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.app.R
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.catalog.presentation.components.dialogs.CreateGroupDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Null optional callbacks hide their buttons entirely, and the split-view and hide actions also
 * need a non-null channel. memberOfGroups holds group ids that are compared against Category.id to
 * choose between add and remove. A null onCreateGroup hides the create button and makes its guard
 * a no-op.
 */
@Composable
fun AddToGroupDialog(
    contentTitle: String,
    channel: Channel? = null,
    groups: List<Category>,
    isFavorite: Boolean,
    memberOfGroups: List<Long>,
    onDismiss: () -> Unit,
    onToggleFavorite: () -> Unit,
    onAddToGroup: (Category) -> Unit,
    onRemoveFromGroup: (Category) -> Unit,
    onCreateGroup: ((String) -> Unit)? = null,
    isQueuedInMultiView: Boolean = false,
    onQueueMultiView: (() -> Unit)? = null,
    onRemoveFromRecent: (() -> Unit)? = null,
    onHideChannel: (() -> Unit)? = null,
    onMoveChannel: (() -> Unit)? = null,
    onOpenDetails: (() -> Unit)? = null,
    onLockChannel: (() -> Unit)? = null
) {
    // True while the group-name dialog is showing; the main sheet below is composed only while
    // this is false.
    var showCreateGroupDialog by remember { mutableStateOf(false) }
    // Selects between the fixed television width and the breakpoint sizing at the end of the
    // function.
    val isTelevision = rememberIsTelevisionDevice()
    // Attached only to the favourite button, which is always the first list item, so a target for
    // this requester exists whenever the sheet is composed.
    val contentFocusRequester = remember { FocusRequester() }
    // Read by every guard and by the key filter at the moment of the event, not when they were
    // created, so the remembered lambdas see the current value. The effect sets it to true and
    // nothing sets it back, so returning from the create dialog does not block input again.
    var canInteract by remember { mutableStateOf(false) }

    // Ignore input for a short moment so the key press that opened the dialog does not trigger an action.
    LaunchedEffect(Unit) {
        // The favorite button is not attached yet while the dialog's window composes, so the request
        // is tried again on each frame until it takes or input is unblocked.
        launch {
            // The canInteract check comes first, so once input is unblocked the loop exits without
            // another attempt. A true result from requestFocusSafely also ends it.
            while (!canInteract && !contentFocusRequester.requestFocusSafely(logTag = "AddToGroupDialog", targetLabel = contentTitle)) {
                // Suspends until the next frame, so each failed attempt waits a frame instead of
                // spinning; at most one request is made per frame.
                withFrameNanos { }
            }
        }
        // The delay runs alongside the focus attempts whether or not they succeed, so input is
        // always unblocked about 500 ms after the dialog first enters composition.
        delay(500)
        // From here on every guard passes its action through. The effect is keyed on Unit at this
        // level, outside the Dialog, so it runs once per entry of AddToGroupDialog into
        // composition.
        canInteract = true
    }

    // Swallows the release of a confirm key while input is still blocked.
    val blockEarlyConfirmKeys = remember {
        { event: KeyEvent ->
            !canInteract &&
                event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP &&
                when (event.nativeKeyEvent.keyCode) {
                    // Only ACTION_UP events with one of these four codes are consumed by returning
                    // true. Key-down events, the d-pad arrows and all other keys pass through, so
                    // focus can move around the sheet while input is blocked. For example, a
                    // centre press held down to open the sheet has its release dropped if it
                    // arrives within the first 500 ms.
                    AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                    AndroidKeyEvent.KEYCODE_ENTER,
                    AndroidKeyEvent.KEYCODE_BUTTON_A,
                    AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> true
                    else -> false
                }
        }
    }

    // Also used as the Dialog's onDismissRequest, so back presses or outside taps in the first 500
    // ms are ignored as well. Each guard is rebuilt only when the caller passes a new callback
    // instance.
    val guardedDismiss = remember(onDismiss) { { if (canInteract) onDismiss() } }
    val guardedToggleFavorite = remember(onToggleFavorite) { { if (canInteract) onToggleFavorite() } }
    // The optional callbacks are invoked with ?.invoke, so a guard for an absent action does
    // nothing; their buttons are only emitted when the callback is non-null anyway.
    val guardedQueueMultiView = remember(onQueueMultiView) { { if (canInteract) onQueueMultiView?.invoke() } }
    val guardedRemoveFromRecent = remember(onRemoveFromRecent) { { if (canInteract) onRemoveFromRecent?.invoke() } }
    val guardedHideChannel = remember(onHideChannel) { { if (canInteract) onHideChannel?.invoke() } }
    val guardedMoveChannel = remember(onMoveChannel) { { if (canInteract) onMoveChannel?.invoke() } }
    val guardedOpenDetails = remember(onOpenDetails) { { if (canInteract) onOpenDetails?.invoke() } }
    val guardedLockChannel = remember(onLockChannel) { { if (canInteract) onLockChannel?.invoke() } }
    // Does not call onCreateGroup. It only opens the naming dialog, and the callback is invoked
    // later with the entered name.
    val guardedCreateGroup = remember(onCreateGroup) {
        { if (canInteract && onCreateGroup != null) showCreateGroupDialog = true }
    }
    // The group guards take the group as an argument. Each list row picks add or remove at click
    // time from its own membership flag.
    val guardedAddToGroup = remember(onAddToGroup) {
        { group: Category -> if (canInteract) onAddToGroup(group) }
    }
    val guardedRemoveFromGroup = remember(onRemoveFromGroup) {
        { group: Category -> if (canInteract) onRemoveFromGroup(group) }
    }

    // The first argument closes the naming dialog and the second receives the entered name.
    // Neither is wrapped in canInteract, because the naming dialog can only be opened after
    // guardedCreateGroup has already passed that check.
    if (showCreateGroupDialog && onCreateGroup != null) {
        CreateGroupDialog(
            { showCreateGroupDialog = false },
            { name: String ->
                onCreateGroup(name)
                // Closing after the callback brings the main sheet back. The new group appears in
                // the list only if the caller supplies an updated groups list.
                showCreateGroupDialog = false
            }
        )
    }

    // While the naming dialog is up, this whole Dialog leaves composition rather than stacking a
    // second window. When it comes back, the per-item focus flags start fresh and the focus loop
    // does not run again.
    if (!showCreateGroupDialog) {
        // Turning off the platform default width lets the width modifiers chosen below decide how
        // wide the sheet is.
        Dialog(
            onDismissRequest = guardedDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Only applied in the television branch; the other branch builds its own modifier from
            // the measured width.
            val tvModifier = if (isTelevision) Modifier.width(400.dp) else Modifier

            // Takes the width modifier as a parameter so the same tree renders in both sizing
            // branches. The preview handler on the Surface sees key events headed for any focused
            // button inside it before that button does, which is what lets blockEarlyConfirmKeys
            // consume them.
            val dialogContent: @Composable (Modifier) -> Unit = { resolvedModifier ->
                Surface(
                    modifier = resolvedModifier
                        .padding(16.dp)
                        .onPreviewKeyEvent(blockEarlyConfirmKeys),
                    shape = RoundedCornerShape(16.dp),
                    colors = SurfaceDefaults.colors(containerColor = AppColors.SurfaceElevated)
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp)
                    ) {
                        // Title row. The title's weight(1f) gives it all the width the close
                        // button leaves, so a long title wraps instead of pushing the button out.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                stringResource(R.string.add_group_manage_title, contentTitle),
                                style = MaterialTheme.typography.titleLarge,
                                color = AppColors.TextPrimary,
                                modifier = Modifier.weight(1f)
                            )

                            // Both the normal click and the mouse click route through
                            // guardedDismiss, so the close button obeys the same 500 ms block as
                            // the back key.
                            IconButton(
                                onClick = guardedDismiss,
                                modifier = Modifier.mouseClickable(onClick = guardedDismiss)
                            ) {
                                Icon(Icons.Default.Close, stringResource(R.string.cd_close))
                            }
                        }

                        // The weight gives the list the height left after the header row, so the
                        // header stays put while the actions and groups scroll.
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Always the first item and the only one carrying
                            // contentFocusRequester, which makes it the initial focus target on
                            // open.
                            item {
                                // Focus is tracked by hand to paint the background, border and
                                // container colour. Each item block has its own remembered flag.
                                var isFocused by remember { mutableStateOf(false) }
                                Button(
                                    onClick = guardedToggleFavorite,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(contentFocusRequester)
                                        .onFocusChanged { isFocused = it.isFocused }
                                        .background(
                                            if (isFocused) AppColors.Focus else Color.Transparent,
                                            CircleShape
                                        )
                                        .border(
                                            (if (isFocused) 3 else 0).dp,
                                            if (isFocused) AppColors.Focus else Color.Transparent,
                                            CircleShape
                                        )
                                        .mouseClickable(onClick = guardedToggleFavorite),
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (isFocused) {
                                            // Priority is focus, then favourite state, then brand.
                                            // A focused button shows the focus colour even when
                                            // the item is a favourite; an unfocused favourite
                                            // shows the warning colour.
                                            AppColors.Focus
                                        } else if (isFavorite) {
                                            AppColors.Warning
                                        } else {
                                            AppColors.Brand
                                        },
                                        contentColor = Color.Black
                                    )
                                ) {
                                    // The icon's content description and the text label use the
                                    // same string, and both flip between the add and remove
                                    // wording with isFavorite.
                                    Icon(
                                        Icons.Default.Star,
                                        if (isFavorite) stringResource(R.string.add_group_remove_favorites) else stringResource(R.string.add_group_add_favorites),
                                        tint = Color.Black
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        if (isFavorite) stringResource(R.string.add_group_remove_favorites) else stringResource(R.string.add_group_add_favorites),
                                        color = Color.Black
                                    )
                                }
                            }

                            // The optional actions follow a fixed order: move, details, lock,
                            // split view, hide, remove from recent. Each appears only when its
                            // callback is supplied.
                            if (onMoveChannel != null) {
                                item {
                                    Button(
                                        onClick = guardedMoveChannel,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .mouseClickable(onClick = guardedMoveChannel),
                                        colors = ButtonDefaults.colors(
                                            containerColor = AppColors.Brand,
                                            contentColor = Color.Black
                                        )
                                    ) {
                                        Text(stringResource(R.string.channel_action_move))
                                    }
                                }
                            }

                            // Shown whenever onOpenDetails is given, even when channel is null.
                            if (onOpenDetails != null) {
                                item {
                                    Button(
                                        onClick = guardedOpenDetails,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .mouseClickable(onClick = guardedOpenDetails),
                                        colors = ButtonDefaults.colors(
                                            containerColor = AppColors.Success,
                                            contentColor = Color.Black
                                        )
                                    ) {
                                        Text(stringResource(R.string.channel_action_details))
                                    }
                                }
                            }

                            // Unlike the rows below it, this button has no manual focus styling;
                            // it relies on the Button's own defaults plus the error-container
                            // colours.
                            if (onLockChannel != null) {
                                item {
                                    Button(
                                        onClick = guardedLockChannel,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .mouseClickable(onClick = guardedLockChannel),
                                        colors = ButtonDefaults.colors(
                                            containerColor = MaterialTheme.colorScheme.errorContainer,
                                            contentColor = MaterialTheme.colorScheme.onErrorContainer
                                        )
                                    ) {
                                        Text(stringResource(R.string.channel_action_lock))
                                    }
                                }
                            }

                            // Needs both a channel and a callback. A non-null onQueueMultiView
                            // alone is not enough.
                            if (channel != null && onQueueMultiView != null) {
                                item {
                                    var isFocused by remember { mutableStateOf(false) }
                                    Button(
                                        onClick = guardedQueueMultiView,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { isFocused = it.isFocused }
                                            .background(
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .border(
                                                (if (isFocused) 3 else 0).dp,
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .mouseClickable(onClick = guardedQueueMultiView),
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (isFocused) {
                                                // Priority is focus, then queued state (the success
                                                // colour at 80 % alpha), then plain success. Icon
                                                // and text turn black on focus and white otherwise.
                                                AppColors.Focus
                                            } else if (isQueuedInMultiView) {
                                                AppColors.Success.copy(alpha = 0.8f)
                                            } else {
                                                AppColors.Success
                                            }
                                        )
                                    ) {
                                        Icon(
                                            Icons.Default.Add,
                                            stringResource(R.string.multiview_add_to_split),
                                            tint = if (isFocused) Color.Black else Color.White
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        // The label switches to the queued wording once
                                        // isQueuedInMultiView is true, while the icon's
                                        // description keeps the add wording.
                                        Text(
                                            if (isQueuedInMultiView) stringResource(R.string.multiview_queued) else stringResource(R.string.multiview_add_to_split),
                                            color = if (isFocused) Color.Black else Color.White
                                        )
                                    }
                                }
                            }

                            // Like split view, this button needs a channel as well as a callback.
                            // It uses the Lock icon with the hide label.
                            if (channel != null && onHideChannel != null) {
                                item {
                                    var isFocused by remember { mutableStateOf(false) }
                                    Button(
                                        onClick = guardedHideChannel,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { isFocused = it.isFocused }
                                            .background(
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .border(
                                                (if (isFocused) 3 else 0).dp,
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .mouseClickable(onClick = guardedHideChannel),
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (isFocused) AppColors.Focus else AppColors.SurfaceAccent,
                                            contentColor = if (isFocused) Color.Black else AppColors.TextPrimary
                                        )
                                    ) {
                                        Icon(
                                            Icons.Default.Lock,
                                            stringResource(R.string.channel_action_hide),
                                            tint = if (isFocused) Color.Black else AppColors.TextPrimary
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            stringResource(R.string.channel_action_hide),
                                            color = if (isFocused) Color.Black else AppColors.TextPrimary
                                        )
                                    }
                                }
                            }

                            // Depends only on its callback, so it can be shown for items without a
                            // channel.
                            if (onRemoveFromRecent != null) {
                                item {
                                    var isFocused by remember { mutableStateOf(false) }
                                    Button(
                                        onClick = guardedRemoveFromRecent,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { isFocused = it.isFocused }
                                            .background(
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .border(
                                                (if (isFocused) 3 else 0).dp,
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .mouseClickable(onClick = guardedRemoveFromRecent),
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (isFocused) AppColors.Focus else MaterialTheme.colorScheme.errorContainer,
                                            contentColor = if (isFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                        )
                                    ) {
                                        Icon(
                                            Icons.Default.Close,
                                            stringResource(R.string.channel_options_remove_from_recent),
                                            tint = if (isFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            stringResource(R.string.channel_options_remove_from_recent),
                                            color = if (isFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                        )
                                    }
                                }
                            }

                            // The custom-groups heading is always emitted, even when groups is
                            // empty and no rows follow it.
                            item {
                                Text(
                                    stringResource(R.string.add_group_custom_groups),
                                    style = MaterialTheme.typography.labelLarge,
                                    color = AppColors.TextSecondary
                                )
                            }

                            // Rows are keyed by group id, and a lazy list requires keys to be
                            // unique, so groups is expected to hold distinct ids. The shared
                            // content type lets rows be reused for one another.
                            items(groups, key = { it.id }, contentType = { "category" }) { group ->
                                val isMember = memberOfGroups.contains(group.id)
                                var isFocused by remember { mutableStateOf(false) }
                                // Uses the membership flag from this composition. After a click,
                                // the row only flips once the caller passes an updated
                                // memberOfGroups.
                                val onGroupClick = {
                                    if (isMember) guardedRemoveFromGroup(group) else guardedAddToGroup(group)
                                }
                                // Unlike the action buttons, the group rows use only a border for
                                // focus, with no background modifier.
                                Button(
                                    onClick = onGroupClick,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusChanged { isFocused = it.isFocused }
                                        .border(
                                            (if (isFocused) 3 else 0).dp,
                                            if (isFocused) AppColors.Focus else Color.Transparent,
                                            CircleShape
                                        )
                                        .mouseClickable(onClick = onGroupClick),
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (isFocused) AppColors.Focus else AppColors.SurfaceAccent,
                                        contentColor = if (isFocused) Color.Black else AppColors.TextPrimary
                                    )
                                ) {
                                    // The description is null because the text beside the icon
                                    // already names the group.
                                    Icon(if (isMember) Icons.Default.Check else Icons.Default.Add, null)
                                    Spacer(Modifier.width(8.dp))
                                    Text(group.name)
                                }
                            }

                            // The create button always comes last. Unfocused, it has a 1 dp border
                            // in the muted brand colour at 55 % alpha; focused, the border becomes
                            // 3 dp in the focus colour.
                            if (onCreateGroup != null) {
                                item {
                                    var isFocused by remember { mutableStateOf(false) }
                                    // Adds 8 dp of space on top of the list's own 8 dp item
                                    // spacing, separating this button from the group rows.
                                    Spacer(Modifier.height(8.dp))
                                    OutlinedButton(
                                        onClick = guardedCreateGroup,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { isFocused = it.isFocused }
                                            .background(
                                                if (isFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .border(
                                                (if (isFocused) 3 else 1).dp,
                                                if (isFocused) AppColors.Focus else AppColors.BrandMuted.copy(alpha = 0.55f),
                                                CircleShape
                                            )
                                            .mouseClickable(onClick = guardedCreateGroup),
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (isFocused) AppColors.Focus else Color.Transparent,
                                            contentColor = if (isFocused) Color.Black else AppColors.TextPrimary
                                        )
                                    ) {
                                        Icon(Icons.Default.Add, null)
                                        Spacer(Modifier.width(8.dp))
                                        Text(stringResource(R.string.add_group_create_new))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // On television the sheet is always 400 dp wide, whatever the window width.
            if (isTelevision) {
                dialogContent(tvModifier)
            } else {
                BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // maxWidth is the full width available to the dialog window, because the Box
                    // fills it. A 600 dp window gives 92 %, about 552 dp; a 1000 dp window gives
                    // 58 %, 580 dp; 1280 dp and above falls back to a fixed 400 dp.
                    dialogContent(
                        when {
                            maxWidth < 700.dp -> Modifier.fillMaxWidth(0.92f)
                            maxWidth < 1280.dp -> Modifier.fillMaxWidth(0.58f)
                            else -> Modifier.width(400.dp)
                        }
                    )
                }
            }
        }
    }
}
