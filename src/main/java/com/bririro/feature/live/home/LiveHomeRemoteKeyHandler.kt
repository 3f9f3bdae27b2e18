/*
 * Turns remote color-button presses on the live home screen into browse shortcut actions for
 * whichever channel or category currently holds focus. The class is itself a function from a
 * Compose key event to Boolean, so an instance can be used wherever such a function is expected.
 * On each key-down it maps the key to a color button and resolves that button to an action through
 * the BROWSE profile of the current preferences. It then builds a channel or category handler from
 * the focused target and hands both to the shared dispatcher, whose result tells whether the event
 * was consumed.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.RemoteShortcutAction
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.RemoteShortcutProfile
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.remote.LiveBrowseRemoteShortcutHandler
import com.bririro.feature.live.presentation.remote.dispatchLiveBrowseRemoteShortcut
import com.bririro.feature.live.presentation.remote.remoteColorButtonForKeyCode

/**
 * The plain Booleans hasOverlay and isReorderMode are fixed when the instance is built. The State
 * and MutableState holders are read or written only while a key is being handled, so they reflect
 * the values current at that moment.
 */
internal class LiveHomeRemoteKeyHandler(
    private val hasOverlay: Boolean,
    private val isReorderMode: Boolean,
    private val isCategoryLocked: (Category) -> Boolean,
    private val remoteShortcutPreferences: State<RemoteShortcutPreferences>,
    private val focusedRemoteShortcutTarget: MutableState<FocusedRemoteShortcutTarget?>,
    private val viewModel: HomeViewModel,
    private val onChannelClick: (Channel, Category?, LegacyProvider?, Long?, Long?) -> Unit,
    private val resolveProviderForChannel: (Channel) -> LegacyProvider?,
    private val uiState: State<HomeUiState>,
    private val pendingSplitPlannerChannel: MutableState<Channel?>,
    private val onNavigate: (String) -> Unit,
    private val pendingLockToggleCategory: MutableState<Category?>,
    private val showPinDialog: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean =
        onKeyEvent(keyEvent.nativeKeyEvent)

    private fun onKeyEvent(event: android.view.KeyEvent): Boolean {
        // Key-up and other event types return false so that each press triggers at most one
        // action; while an overlay or reorder mode is active, every key passes through untouched.
        if (KeyEvent(event).type != KeyEventType.KeyDown) return false
        if (hasOverlay || isReorderMode) return false
        // Keys that remoteColorButtonForKeyCode does not map to a color button are left
        // unconsumed.
        val button = remoteColorButtonForKeyCode(event.keyCode) ?: return false
        val preferences = remoteShortcutPreferences.value
        val action = preferences.resolvedAction(RemoteShortcutProfile.BROWSE, button)
        val consumed = dispatchLiveBrowseRemoteShortcut(
            action = action,
            handler = when (val target = focusedRemoteShortcutTarget.value) {
                is FocusedRemoteShortcutTarget.ChannelTarget -> LiveBrowseRemoteShortcutHandler.Channel(
                    onToggleFavorite = {
                        if (target.channel.isFavorite) {
                            // The add-or-remove choice follows the isFavorite flag of the channel
                            // held in the focus target.
                            viewModel.removeFavorite(target.channel)
                        } else {
                            viewModel.addFavorite(target.channel)
                        }
                    },
                    onPlay = {
                        onChannelClick(
                            target.channel,
                            uiState.value.selectedCategory,
                            resolveProviderForChannel(target.channel),
                            (uiState.value.activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                            uiState.value.selectedCombinedSourceProviderId
                        )
                    },
                    onPlanSplitScreen = {
                        pendingSplitPlannerChannel.value = target.channel
                    },
                    onOpenGuide = { onNavigate("epg") }
                )
                is FocusedRemoteShortcutTarget.CategoryTarget -> {
                    // On a locked category, pin and hide yield no handler, so the key goes
                    // unconsumed. The protection toggle and the guide still work there.
                    if (isCategoryLocked(target.category) && action in setOf(RemoteShortcutAction.PIN_CATEGORY, RemoteShortcutAction.HIDE_CATEGORY)) {
                        null
                    } else {
                        // Toggling protection does not change the lock directly: it records the
                        // category and raises the PIN dialog flag, so the change waits on that
                        // dialog.
                        LiveBrowseRemoteShortcutHandler.Category(
                            onTogglePinned = { viewModel.toggleCategoryPinned(target.category) },
                            onToggleProtection = {
                                pendingLockToggleCategory.value = target.category
                                showPinDialog.value = true
                            },
                            onHide = { viewModel.hideCategory(target.category) },
                            onOpenGuide = { onNavigate("epg") }
                        )
                    }
                }
                // With nothing focused there is no handler, and the elvis below returns false
                // before anything is dispatched.
                null -> null
            } ?: return false
        )
        return consumed
    }
}
