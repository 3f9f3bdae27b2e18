/*
 * Draws the multiview grid from the view model's UI state: two or four slot tiles, a row of footer
 * buttons, and a dialog that picks a channel for a clicked slot. Window and lifecycle effects tie
 * the players to the screen: ON_START calls startPlayers, ON_STOP calls
 * releasePlayersForBackground, and disposal hands the view model to ReleasePlayersOnDispose.
 * Focusing a tile reports its index to focusSlot, and the audio badge goes to the pinned slot if
 * there is one, otherwise to the focused slot. Clicking a tile only stores its index, which opens
 * ReplaceSlotDialog; picking a channel there calls assignChannelToSlot and closes the dialog.
 */
package com.bririro.feature.playback.multiview

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.playback.R
import com.bririro.feature.playback.player.PlayerVideoSurface
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/** The numbered presets the screen offers. */
private val MULTIVIEW_PRESETS = 1..3

/**
 * Route `multi_view`: the queued channels side by side, each on its own engine. Clicking a slot
 * picks its channel (category, then channel; a locked category asks for the PIN). The screen stays
 * on while shown; the engines are released when it stops or is left.
 */
@Composable
fun MultiViewScreen(viewModel: MultiViewViewModel = hiltViewModel()) {
    // With collectAsStateWithLifecycle, collection pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // window is null for any context that is not itself an Activity, such as a ContextWrapper
    // around one, and then no flag is added.
    val window = (LocalContext.current as? Activity)?.window
    // The effect is keyed on window, so a different window disposes the old effect before the flag
    // is added to the new one.
    DisposableEffect(window) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ClearKeepScreenOnDispose(window)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, viewModel) {
        // Only start and stop are handled, so players are started again on every ON_START,
        // including a return from the background.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> viewModel.startPlayers()
                Lifecycle.Event.ON_STOP -> viewModel.releasePlayersForBackground()
                else -> Unit
            }
        }
        // A newly added observer is brought up to the owner's current state, so if the screen is
        // already started it gets ON_START at once and startPlayers runs.
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveLifecycleObserverOnDispose(lifecycleOwner, observer)
    }
    // Because this is keyed only on viewModel, it is disposed when the screen leaves composition,
    // not on each stop.
    DisposableEffect(viewModel) { ReleasePlayersOnDispose(viewModel) }
    // null means no replace dialog is open; the value survives recomposition but not leaving the
    // screen.
    var replaceSlotIndex by remember { mutableStateOf<Int?>(null) }
    // For example, pinned 2 with focused 0 gives 2, and pinned null with focused 1 gives 1; if
    // both are null, no tile is audible.
    val audibleIndex = uiState.pinnedAudioSlotIndex ?: uiState.focusedSlotIndex

    Column(
        modifier = Modifier.fillMaxSize().background(AppColors.surface).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = stringResource(R.string.multiview_nav), style = MaterialTheme.typography.titleLarge, color = AppColors.textPrimary)
        // The centred layout shows only slots 0 and 1 in one full-width row; otherwise four slots
        // sit in two rows at 62% width. uiState.slots must therefore have an entry for every index
        // used here.
        val rows = if (uiState.centerTwoSlotLayout) listOf(listOf(0, 1)) else listOf(listOf(0, 1), listOf(2, 3))
        rows.forEach { rowSlots ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth(if (rows.size == 1) 1f else 0.62f)) {
                // Tiles share the row equally through weight(1f), and focusing a tile passes its
                // index to focusSlot.
                rowSlots.forEach { index ->
                    MultiViewSlotTile(
                        slot = uiState.slots[index],
                        isAudible = index == audibleIndex,
                        isPinned = index == uiState.pinnedAudioSlotIndex,
                        modifier = Modifier.weight(1f).onFocusChanged { if (it.isFocused) viewModel.focusSlot(index) },
                        onClick = { replaceSlotIndex = index }
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A single button whose label and action depend on whether an audio slot is pinned.
            if (uiState.pinnedAudioSlotIndex == null) {
                PremiumDialogFooterButton(text = stringResource(R.string.multiview_pin_audio), onClick = PinAudioToFocusedSlotAction(viewModel))
            } else {
                PremiumDialogFooterButton(text = stringResource(R.string.multiview_audio_follow_focus), onClick = ClearPinnedAudioAction(viewModel))
            }
            // It acts through RemoveFocusedSlotAction, not on a clicked tile, because clicking a
            // tile opens the replace dialog instead.
            PremiumDialogFooterButton(text = stringResource(R.string.multiview_remove_slot), onClick = RemoveFocusedSlotAction(viewModel), isDestructive = true)
            // The actions are remembered per view model so the button lambdas keep the same
            // objects across recompositions. Each preset 1..3 gets a load button and a save
            // button, six in all.
            val loadPreset = remember(viewModel) { LoadPresetAction(viewModel) }
            val savePreset = remember(viewModel) { SaveCurrentAsPresetAction(viewModel) }
            MULTIVIEW_PRESETS.forEach { preset ->
                PremiumDialogFooterButton(text = stringResource(R.string.multiview_preset_label, preset), onClick = { loadPreset(preset) })
                PremiumDialogFooterButton(text = stringResource(R.string.multiview_preset_save, preset), onClick = { savePreset(preset) })
            }
        }
    }

    // Choosing a channel and dismissing both set replaceSlotIndex back to null, which removes the
    // dialog.
    replaceSlotIndex?.let { index ->
        ReplaceSlotDialog(
            slotIndex = index,
            categories = uiState.categories,
            parentalControlLevel = uiState.parentalControlLevel,
            channelsFor = viewModel::channelsForCategory,
            onVerifyPin = viewModel::verifyPin,
            onUnlockCategory = viewModel::unlockCategory,
            onReplace = { channel ->
                viewModel.assignChannelToSlot(index, channel)
                replaceSlotIndex = null
            },
            onDismiss = { replaceSlotIndex = null }
        )
    }
}

/**
 * One slot's clickable tile: the video at the back, with the slot number, the channel name or
 * empty-slot text, and at most one status line on top.
 */
@Composable
private fun MultiViewSlotTile(
    slot: MultiViewSlot,
    isAudible: Boolean,
    isPinned: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The row's weight sets the tile's width, and the 16:9 ratio derives its height from that.
    TvClickableSurface(onClick = onClick, modifier = modifier.aspectRatio(16f / 9f)) {
        Box(modifier = Modifier.fillMaxSize().background(AppColors.surfaceElevated)) {
            // A slot without a player shows only its labels; FIT keeps the whole frame inside the
            // tile.
            slot.player?.let { player ->
                PlayerVideoSurface(
                    playerEngine = player,
                    resizeMode = PlayerSurfaceResizeMode.FIT,
                    surfaceType = PlayerRenderSurfaceType.TEXTURE_VIEW,
                    modifier = Modifier.fillMaxSize()
                )
            }
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Slots are labelled from 1, so index 0 shows as 1.
                StatusPill(label = stringResource(R.string.multiview_slot_label, slot.index + 1), containerColor = AppColors.brandMuted)
                Text(
                    text = slot.channel?.name ?: stringResource(R.string.multiview_empty_slot),
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.textPrimary
                )
                // The first match wins: an error hides the buffering text and the audio badge, and
                // loading hides the badge. The badge needs both a player and the audible index.
                when {
                    slot.hasError -> Text(text = stringResource(R.string.multiview_stream_error), color = AppColors.warning)
                    slot.isLoading -> Text(text = stringResource(R.string.player_buffering), color = AppColors.textSecondary)
                    slot.player != null && isAudible -> StatusPill(
                        label = stringResource(if (isPinned) R.string.multiview_audio_pinned_badge else R.string.multiview_audio_badge),
                        containerColor = AppColors.surfaceEmphasis
                    )
                }
            }
        }
    }
}

/** Locked while parental control is on and the category is adult or protected. */
internal fun ReplaceSlotDialogIsCategoryLocked(parentalControlLevel: Int, category: Category): Boolean =
    parentalControlLevel > 0 && (category.isAdult || category.isUserProtected)

/**
 * A two-step picker in one dialog: categories first, then the chosen category's channels. Only a
 * channel button calls onReplace.
 */
@Composable
private fun ReplaceSlotDialog(
    slotIndex: Int,
    categories: List<Category>,
    parentalControlLevel: Int,
    channelsFor: (Category) -> Flow<List<Channel>>,
    onVerifyPin: suspend (String) -> Boolean,
    onUnlockCategory: (Long) -> Unit,
    onReplace: (Channel) -> Unit,
    onDismiss: () -> Unit
) {
    // null shows the category list, and a category shows its channels; the choice resets whenever
    // the dialog leaves composition.
    var selectedCategory by remember { mutableStateOf<Category?>(null) }
    // These are kept as state holders rather than delegated values so ReplaceSlotCategoryItem and
    // verifyPinAndUnlock can write them directly.
    val pendingLockedCategory = remember { mutableStateOf<Category?>(null) }
    val pinError = remember { mutableStateOf<String?>(null) }
    val showPinDialog = remember { mutableStateOf(false) }
    val category = selectedCategory
    // Keyed on category, so channelsFor builds a new flow only when the category changes; without
    // the key, collection would restart on every recomposition. With no category, an empty list is
    // collected.
    val channels by remember(category) { category?.let(channelsFor) ?: flowOf(emptyList()) }.collectAsState(emptyList())
    // The PIN check's coroutines belong to this dialog and are cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    // This is resolved here because stringResource is composable and cannot run inside the
    // launched coroutine.
    val incorrectPinMessage = stringResource(R.string.home_incorrect_pin)

    PremiumDialog(
        title = stringResource(R.string.multiview_replace_title, slotIndex + 1),
        subtitle = category?.name,
        onDismiss = onDismiss
    ) {
        // The height is capped at 320 dp so long category or channel lists scroll inside the
        // dialog.
        LazyColumn(modifier = Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (category == null) {
                items(categories.size, contentType = ReplaceSlotCategoryContentType(ReplaceSlotCategoryNullContentType, categories)) { index ->
                    ReplaceSlotCategoryItem(categories, { selectedCategory = it }, parentalControlLevel, pendingLockedCategory, pinError, showPinDialog, index)
                }
            } else {
                items(channels.size, contentType = ReplaceSlotChannelContentType(ReplaceSlotChannelNullContentType, channels)) { index ->
                    PremiumDialogActionButton(text = channels[index].name, onClick = ReplaceChannelAction(onReplace, channels[index]))
                }
            }
        }
    }
    // Dismissing the PIN dialog also drops the pending locked category.
    if (showPinDialog.value) {
        PinDialog(
            onDismissRequest = {
                showPinDialog.value = false
                pendingLockedCategory.value = null
            },
            onPinEntered = { pin ->
                scope.launch {
                    // This gets the entered PIN, the unlock callback, a setter for
                    // selectedCategory, the error text and the three state holders, and runs after
                    // the suspend check in the dialog's scope.
                    verifyPinAndUnlock(
                        onVerifyPin, pin, onUnlockCategory, { selectedCategory = it }, incorrectPinMessage,
                        pendingLockedCategory, showPinDialog, pinError
                    )
                }
            },
            title = stringResource(R.string.pin_dialog_title),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError.value
        )
    }
}
