/*
 * Checks an entered PIN and, when it matches, unlocks the category tied to the deferred guide
 * action, closes the PIN dialog, clears the error and pending state, and then runs that action. A
 * wrong PIN only sets the error message, so the dialog stays open and the pending action is kept
 * for another attempt.
 */
package com.bririro.feature.live.epg

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

internal suspend fun liveEpgPinUnlock(
    viewModel: EpgViewModel,
    pin: String,
    incorrectPinMessage: String,
    pendingLockedAction: MutableState<LockedGuideAction?>,
    showPinDialog: MutableState<Boolean>,
    pinError: MutableState<String?>,
    onPlayChannel: (Channel, Long, Boolean, Long, String) -> Unit,
    playerCategoryId: Long,
    playerIsVirtualCategory: Boolean,
    onPlayArchive: (Channel, Program, Long, Boolean, Long, String) -> Unit,
    selectedProgram: MutableState<Pair<Channel, Program>?>,
    uiState: State<EpgUiState>
) {
    if (viewModel.verifyPin(pin)) {
        // Captured before pendingLockedAction is reset below, because the action still has to run
        // afterwards.
        val action = pendingLockedAction.value
        // Unlock the category the pending action belongs to, if it has one
        val categoryId = when (action) {
            is LockedGuideAction.SelectCategory -> action.category.id
            is LockedGuideAction.OpenProgram -> action.channel.categoryId
            is LockedGuideAction.PlayChannel -> action.channel.categoryId
            is LockedGuideAction.PlayArchive -> action.channel.categoryId
            // With no pending action there is nothing to unlock, but the dialog still closes.
            null -> null
        }
        if (categoryId != null) {
            viewModel.unlockCategory(categoryId)
        }
        showPinDialog.value = false
        pinError.value = null
        pendingLockedAction.value = null
        // State is cleared first, so the action starts with the dialog closed and no pending
        // action left.
        if (action != null) {
            liveEpgExecuteLockedAction(
                action = action,
                viewModel = viewModel,
                onPlayChannel = onPlayChannel,
                playerCategoryId = playerCategoryId,
                playerIsVirtualCategory = playerIsVirtualCategory,
                onPlayArchive = onPlayArchive,
                selectedProgram = selectedProgram,
                uiState = uiState
            )
        }
    } else {
        pinError.value = incorrectPinMessage
    }
}
