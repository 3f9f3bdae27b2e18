/*
 * Shows a modal for one item where the user toggles favorite status, runs optional actions and
 * adds the item to or removes it from custom groups, with an optional step to create a new group.
 * For the first 500 ms a guard flag blocks every action and swallows select-key releases, while a
 * per-frame focus request moves focus to the favorite button. Each optional button appears only
 * when its callback is supplied, and every click goes through a guarded wrapper. The dialog
 * changes no data itself, so favorite, queue and membership looks update only when the caller
 * passes new values. A local flag swaps the main dialog for a create-group dialog and back.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.catalog.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Themed dialog for group membership management.
 * Combines favorites, queue, and group membership into a single dialog.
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
    isQueued: Boolean = false,
    onAddToSplit: (() -> Unit)? = null,
    onRemoveFromRecent: (() -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onManage: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    // Switches between the main dialog and the create-group dialog. The two if-blocks below read
    // it in opposite ways, so exactly one of them is in composition when onCreateGroup is
    // non-null. It lives at this level, so it survives while the main Dialog leaves composition.
    var showCreate by remember { mutableStateOf(false) }
    // Chooses both the fixed 400 dp panel width and the skipping of the width-class layout at the
    // end of the function.
    val isTelevision = rememberIsTelevisionDevice()
    // Attached only to the favorite button, which is the one item the list always shows. The
    // startup focus loop therefore always has a target once the list has composed.
    val firstFocusRequester = remember { FocusRequester() }
    // Guard: prevent accidental activation on first DPAD key press
    var canInteract by remember { mutableStateOf(false) }

    // Runs once for the lifetime of this composable. It does not run again when the main dialog
    // comes back after the create dialog closes, so focus is not requested again then and the
    // guard is already released. The first button is not attached yet while the dialog's window
    // composes, so the request is tried again on each frame until it takes or the guard is released.
    LaunchedEffect(Unit) {
        // The loop runs in a child coroutine, so the 500 ms delay below counts down alongside it
        // rather than after it. The loop ends at whichever comes first: the request reporting
        // success, or canInteract turning true. For example, if the button attaches on the third
        // frame the loop stops there; if it never attaches, the loop stops about 500 ms in.
        launch {
            // The request call is expected to return true once focus has been taken; a false
            // return means it should be tried again on the next frame.
            while (!canInteract && !firstFocusRequester.requestFocusSafely(logTag = "AddToGroupDialog", targetLabel = contentTitle)) {
                // An empty frame callback that only suspends until the next frame, so the loop
                // polls once per frame instead of spinning.
                withFrameNanos { }
            }
        }
        // Length of the guard window. Clicks, dismiss requests and select-key releases arriving
        // before this point are all dropped.
        delay(500)
        // Setting this state ends the focus loop on its next check. Every guarded wrapper reads
        // this value when it is invoked, not when it was remembered.
        canInteract = true
    }

    // Consume select key-ups until the guard is released so a key held from the previous screen doesn't activate a button.
    val guardOnKey: (KeyEvent) -> Boolean = remember {
        { event ->
            if (!canInteract) {
                // The check uses the platform key code and action, so it matches the raw Android
                // constants imported under the alias.
                val nativeEvent = event.nativeKeyEvent
                // Four key codes count as select: D-pad center, Enter, gamepad A and numpad Enter.
                // Arrow keys are not in the set, so the user can still move focus during the
                // guard.
                val isSelectKey = nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
                    nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
                    nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A ||
                    nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
                // Returns true, which consumes the event, only for the release of a select key.
                // Key-downs and all other keys pass through. For example, if Enter is held from
                // the previous screen and let go 200 ms after the dialog opens, the release is
                // eaten and no button fires.
                if (nativeEvent.action == AndroidKeyEvent.ACTION_UP && isSelectKey) true else false
            } else false
        }
    }

    // Every action is ignored until the guard is released.
    val guardedDismiss = remember(onDismiss) { { if (canInteract) onDismiss() } }
    // Each wrapper is rebuilt only when its callback instance changes. Because canInteract is a
    // delegated state property, the check inside reads the current value at click time, so a
    // wrapper remembered during the guard still works after it ends.
    val guardedToggleFavorite = remember(onToggleFavorite) { { if (canInteract) onToggleFavorite() } }
    // The null check repeats the condition that decides whether the button is shown. A nullable
    // callback that turns null between compositions therefore does nothing instead of failing.
    val guardedAddToSplit = remember(onAddToSplit) { { if (canInteract && onAddToSplit != null) onAddToSplit() } }
    val guardedRemoveFromRecent = remember(onRemoveFromRecent) { { if (canInteract && onRemoveFromRecent != null) onRemoveFromRecent() } }
    val guardedHide = remember(onHide) { { if (canInteract && onHide != null) onHide() } }
    val guardedManage = remember(onManage) { { if (canInteract && onManage != null) onManage() } }
    val guardedConfirm = remember(onConfirm) { { if (canInteract && onConfirm != null) onConfirm() } }
    val guardedDelete = remember(onDelete) { { if (canInteract && onDelete != null) onDelete() } }
    // Unlike the other wrappers, this one does not call its callback. It only sets showCreate,
    // which swaps in the create dialog; onCreateGroup runs later with the entered name.
    val guardedCreateGroup = remember(onCreateGroup) { { if (canInteract && onCreateGroup != null) showCreate = true } }
    // The group wrappers take the Category from the row being clicked, so one remembered lambda
    // serves every row in the list.
    val guardedAddToGroup = remember(onAddToGroup) { { group: Category -> if (canInteract) onAddToGroup(group) } }
    val guardedRemoveFromGroup = remember(onRemoveFromGroup) { { group: Category -> if (canInteract) onRemoveFromGroup(group) } }

    // Needs onCreateGroup as well as the flag. This means a stray true flag with no callback shows
    // neither dialog here, and the main dialog stays hidden until the flag is reset.
    if (showCreate && onCreateGroup != null) {
        // No guard is needed here: this dialog can only be reached through guardedCreateGroup,
        // which already required canInteract. After a name is created the flag resets and the main
        // dialog returns.
        CreateGroupDialog(
            onDismiss = { showCreate = false },
            onCreate = { name -> onCreateGroup(name); showCreate = false }
        )
    }

    // While the create dialog is up, the main Dialog and its item states leave composition. When
    // it comes back, per-item focus flags such as favFocused start again at false.
    if (!showCreate) {
        // Back presses and outside taps go through the guarded dismiss, so they are ignored during
        // the first 500 ms.
        Dialog(
            onDismissRequest = guardedDismiss,
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Used only in the television branch; the other branch builds its own width modifier
            // from the window constraints.
            val surfaceModifier = if (isTelevision) Modifier.width(400.dp) else Modifier
            // The content is written once as a lambda that takes the width modifier, so the
            // television and width-class branches render the same panel with different widths.
            val dialogSurface: @Composable (Modifier) -> Unit = { resolvedModifier ->
                Surface(
                    modifier = resolvedModifier.padding(16.dp).onPreviewKeyEvent(guardOnKey),
                    shape = RoundedCornerShape(16.dp),
                    colors = SurfaceDefaults.colors(containerColor = AppColors.SurfaceElevated)
                ) {
                    // A header row above a weighted list: the header keeps its natural height, and
                    // the list fills and scrolls within what remains.
                    Column(modifier = Modifier.padding(24.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The weight lets a long title take all the width the close button
                            // does not use, so the close button stays visible at the right.
                            Text(
                                stringResource(R.string.add_group_manage_title, contentTitle),
                                modifier = Modifier.weight(1f),
                                color = AppColors.TextPrimary,
                                style = MaterialTheme.typography.titleLarge
                            )
                            // Both the button click and the mouse handler go through
                            // guardedDismiss, so the guard applies to each input path.
                            IconButton(onClick = guardedDismiss, modifier = Modifier.mouseClickable { guardedDismiss() }) { Icon(Icons.Default.Close, stringResource(R.string.add_group_close_cd)) }
                        }
                        // With weight 1 the list is bounded by the remaining height of the column,
                        // which lets it scroll when many groups are supplied.
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Always the first item, and the only one carrying
                            // firstFocusRequester, so startup focus lands here.
                            item {
                                var favFocused by remember { mutableStateOf(false) }
                                // Colors resolve in this order: focused uses the focus color, then
                                // favorite uses the warning color, otherwise the brand color. The
                                // focus ring is drawn by the background and a 3 dp border that
                                // drops to 0 dp when unfocused.
                                Button(
                                    onClick = guardedToggleFavorite,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(firstFocusRequester)
                                        .onFocusChanged { favFocused = it.isFocused }
                                        .background(if (favFocused) AppColors.Focus else Color.Transparent, CircleShape)
                                        .border(
                                            (if (favFocused) 3 else 0).dp,
                                            if (favFocused) AppColors.Focus else Color.Transparent,
                                            CircleShape
                                        )
                                        .mouseClickable { guardedToggleFavorite() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (favFocused) AppColors.Focus else if (isFavorite) AppColors.Warning else AppColors.Brand,
                                        contentColor = Color.Black
                                    ),
                                ) {
                                    // The icon description and label both follow isFavorite, so a
                                    // screen reader hears the same action the text shows.
                                    Icon(
                                        Icons.Default.Star,
                                        contentDescription = if (isFavorite) stringResource(R.string.add_group_remove_favorites) else stringResource(R.string.add_group_add_favorites),
                                        tint = Color.Black
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        if (isFavorite) stringResource(R.string.add_group_remove_favorites) else stringResource(R.string.add_group_add_favorites),
                                        color = Color.Black
                                    )
                                }
                            }
                            // The next three buttons appear only when their callbacks are given.
                            // They keep no focus flag, so their focused look comes from
                            // ButtonDefaults.colors alone, and their labels are fixed string
                            // resources.
                            if (onManage != null) item {
                                Button(
                                    onClick = guardedManage,
                                    modifier = Modifier.fillMaxWidth().mouseClickable { guardedManage() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = AppColors.Brand,
                                        contentColor = Color.Black
                                    ),
                                ) {
                                    Text(stringResource(R.string.m3u_move_to_movies))
                                }
                            }

                            // Same pattern as the button above, with the success color and a
                            // different label resource.
                            if (onConfirm != null) item {
                                Button(
                                    onClick = guardedConfirm,
                                    modifier = Modifier.fillMaxWidth().mouseClickable { guardedConfirm() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = AppColors.Success,
                                        contentColor = Color.Black
                                    ),
                                ) {
                                    Text(stringResource(R.string.m3u_move_to_series))
                                }
                            }

                            // Uses the theme's error container colors rather than the app palette,
                            // so this button follows the active color scheme.
                            if (onDelete != null) item {
                                Button(
                                    onClick = guardedDelete,
                                    modifier = Modifier.fillMaxWidth().mouseClickable { guardedDelete() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = MaterialTheme.colorScheme.errorContainer,
                                        contentColor = MaterialTheme.colorScheme.onErrorContainer
                                    ),
                                ) {
                                    Text(stringResource(R.string.m3u_move_back_to_live))
                                }
                            }

                            // Needs both a channel and the callback. The channel is never read
                            // here except as a presence check; it is not passed to the callback.
                            if (channel != null && onAddToSplit != null) {
                                item {
                                    var splitFocused by remember { mutableStateOf(false) }
                                    // Stays clickable when already queued. In that case the
                                    // unfocused container is the success color at 0.8 alpha, and
                                    // the label switches to the queued text.
                                    Button(
                                        onClick = guardedAddToSplit,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { splitFocused = it.isFocused }
                                            .background(if (splitFocused) AppColors.Focus else Color.Transparent, CircleShape)
                                            .border(
                                                (if (splitFocused) 3 else 0).dp,
                                                if (splitFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .mouseClickable { guardedAddToSplit() },
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (splitFocused) AppColors.Focus
                                            else if (isQueued) AppColors.Success.copy(alpha = 0.8f)
                                            else AppColors.Success
                                        )
                                    ) {
                                        // Icon and text turn black on focus so they stay readable
                                        // against the focus color, and stay white on the success
                                        // color otherwise.
                                        Icon(
                                            Icons.Default.Add,
                                            contentDescription = stringResource(R.string.multiview_add_to_split),
                                            tint = if (splitFocused) Color.Black else Color.White
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            if (isQueued) stringResource(R.string.multiview_queued) else stringResource(R.string.multiview_add_to_split),
                                            color = if (splitFocused) Color.Black else Color.White
                                        )
                                    }
                                }
                            }

                            // Like the split action, hide requires a channel as well as its
                            // callback.
                            if (channel != null && onHide != null) {
                                item {
                                    var hideFocused by remember { mutableStateOf(false) }
                                    // Uses the accent surface when unfocused and switches to the
                                    // focus color with black content when focused, matching the
                                    // other focus-tracked buttons.
                                    Button(
                                        onClick = guardedHide,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .onFocusChanged { hideFocused = it.isFocused }
                                            .background(if (hideFocused) AppColors.Focus else Color.Transparent, CircleShape)
                                            .border(
                                                (if (hideFocused) 3 else 0).dp,
                                                if (hideFocused) AppColors.Focus else Color.Transparent,
                                                CircleShape
                                            )
                                            .mouseClickable { guardedHide() },
                                        colors = ButtonDefaults.colors(
                                            containerColor = if (hideFocused) AppColors.Focus else AppColors.SurfaceAccent,
                                            contentColor = if (hideFocused) Color.Black else AppColors.TextPrimary
                                        )
                                    ) {
                                        Icon(
                                            Icons.Default.Lock,
                                            contentDescription = stringResource(R.string.channel_action_hide),
                                            tint = if (hideFocused) Color.Black else AppColors.TextPrimary
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            stringResource(R.string.channel_action_hide),
                                            color = if (hideFocused) Color.Black else AppColors.TextPrimary
                                        )
                                    }
                                }
                            }

                            // Unlike split and hide, this action does not require a channel; the
                            // callback alone decides whether it is shown.
                            if (onRemoveFromRecent != null) item {
                                var recentFocused by remember { mutableStateOf(false) }
                                // When unfocused it uses the theme's error container pair for
                                // background and content, and the focus color with black content
                                // when focused.
                                Button(
                                    onClick = guardedRemoveFromRecent,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusChanged { recentFocused = it.isFocused }
                                        .background(if (recentFocused) AppColors.Focus else Color.Transparent, CircleShape)
                                        .border(
                                            (if (recentFocused) 3 else 0).dp,
                                            if (recentFocused) AppColors.Focus else Color.Transparent,
                                            CircleShape
                                        )
                                        .mouseClickable { guardedRemoveFromRecent() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (recentFocused) AppColors.Focus else MaterialTheme.colorScheme.errorContainer,
                                        contentColor = if (recentFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                    ),
                                ) {
                                    Icon(
                                        Icons.Default.Close,
                                        contentDescription = stringResource(R.string.channel_options_remove_from_recent),
                                        tint = if (recentFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        stringResource(R.string.channel_options_remove_from_recent),
                                        color = if (recentFocused) Color.Black else MaterialTheme.colorScheme.onErrorContainer
                                    )
                                }
                            }

                            // The section header is always shown, even when groups is empty, so
                            // the list can show just the header and the optional create button.
                            item {
                                Text(
                                    stringResource(R.string.add_group_custom_groups_title),
                                    color = AppColors.TextTertiary,
                                    style = MaterialTheme.typography.labelMedium,
                                    modifier = Modifier.padding(vertical = 8.dp)
                                )
                            }

                            // Rows are keyed by group id. LazyColumn requires keys to be unique,
                            // so each id may appear only once in groups. Keying also ties each
                            // row's remembered focus flag to its group rather than to its
                            // position.
                            items(groups, key = { it.id }, contentType = { "category" }) { group ->
                                val isMember = group.id in memberOfGroups
                                var isFocused by remember { mutableStateOf(false) }
                                Button(
                                    onClick = { if (isMember) guardedRemoveFromGroup(group) else guardedAddToGroup(group) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusChanged { isFocused = it.isFocused },
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (isFocused) AppColors.Focus else AppColors.SurfaceAccent,
                                        contentColor = if (isFocused) Color.Black else AppColors.TextPrimary
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Text(group.name, style = MaterialTheme.typography.bodyMedium)
                                        // The membership dot turns black when the row is focused,
                                        // so it stays visible on the focus-colored container.
                                        if (isMember) {
                                            Box(
                                                modifier = Modifier
                                                    .size(8.dp)
                                                    .clip(CircleShape)
                                                    .background(if (isFocused) Color.Black else AppColors.Success)
                                            )
                                        }
                                    }
                                }
                            }
                            // Shown only when group creation is possible. Clicking it opens the
                            // create dialog instead of creating anything directly.
                            if (onCreateGroup != null) item {
                                var createFocused by remember { mutableStateOf(false) }
                                Spacer(Modifier.height(8.dp))
                                OutlinedButton(
                                    onClick = guardedCreateGroup,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusChanged { createFocused = it.isFocused }
                                        .background(if (createFocused) AppColors.Focus else Color.Transparent, CircleShape)
                                        .border(
                                            (if (createFocused) 3 else 1).dp,
                                            if (createFocused) AppColors.Focus else AppColors.BrandMuted.copy(alpha = 0.55f),
                                            CircleShape
                                        )
                                        .mouseClickable { guardedCreateGroup() },
                                    colors = ButtonDefaults.colors(
                                        containerColor = if (createFocused) AppColors.Focus else Color.Transparent,
                                        contentColor = if (createFocused) Color.Black else AppColors.TextPrimary
                                    ),
                                ) {
                                    Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.add_group_create_new_btn))
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(stringResource(R.string.add_group_create_new_btn))
                                }
                            }
                        }
                    }
                }
            }

            // Television always uses the fixed 400 dp panel, whatever the window size.
            if (isTelevision) {
                dialogSurface(surfaceModifier)
            } else {
                // Width-class responsive panel.
                BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The result is a width modifier, not a number. For example, a 600 dp window
                    // gives 92% (552 dp), a 1000 dp window gives 58% (580 dp), and 1400 dp or
                    // wider falls back to a fixed 400 dp. The Surface's 16 dp padding is then
                    // taken from inside that width.
                    val panelWidth = when {
                        maxWidth < 700.dp -> Modifier.fillMaxWidth(0.92f)
                        maxWidth < 1280.dp -> Modifier.fillMaxWidth(0.58f)
                        else -> Modifier.width(400.dp)
                    }
                    // The same content lambda as the television branch, centered by the
                    // surrounding box.
                    dialogSurface(panelWidth)
                }
            }
        }
    }
}
