package com.bririro.core.ui.components.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private val ConfirmKeys = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter)

/**
 * A key handler for onPreviewKeyEvent on a dialog's root. It swallows the confirm key of the press
 * that opened the dialog, so holding or releasing OK cannot also trigger the dialog's focused
 * button: confirm key events are consumed while canInteract is false, and afterwards so are the
 * repeats and the release of a press that did not start inside the dialog. Other keys pass.
 */
@Composable
fun rememberDialogOpenGestureBlocker(canInteract: Boolean): (KeyEvent) -> Boolean {
    val canInteractState = rememberUpdatedState(canInteract)
    return remember {
        // Confirm keys pressed down while the dialog accepted input.
        val pressedInDialog = mutableSetOf<Key>()
        val blocker: (KeyEvent) -> Boolean = blocker@{ event ->
            if (event.key !in ConfirmKeys) return@blocker false
            when (event.type) {
                KeyEventType.KeyDown -> {
                    if (!canInteractState.value) return@blocker true
                    if (event.nativeKeyEvent.repeatCount == 0) {
                        pressedInDialog += event.key
                        false
                    } else {
                        event.key !in pressedInDialog
                    }
                }
                KeyEventType.KeyUp -> !pressedInDialog.remove(event.key)
                else -> false
            }
        }
        blocker
    }
}
