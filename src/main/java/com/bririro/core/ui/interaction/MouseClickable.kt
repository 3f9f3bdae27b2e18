package com.bririro.core.ui.interaction

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Mouse clicks for an element that D-pad and touch already reach through its own onClick. A primary
 * click first moves focus to [focusRequester], then calls [onClick]; holding the button past the long
 * press timeout calls [onLongClick] instead, when given. Mouse events are taken in the initial pass
 * and consumed, so a clickable inside or around this element does not handle the same click again.
 * Touch and other pointers pass through untouched.
 */
fun Modifier.mouseClickable(
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    if (!enabled) return@composed Modifier
    Modifier.pointerInput(focusRequester) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            if (down.type != PointerType.Mouse || !currentEvent.buttons.isPrimaryPressed) {
                return@awaitEachGesture
            }
            down.consume()
            val longClick = currentOnLongClick
            if (longClick == null) {
                if (awaitMouseRelease()) {
                    focusRequester?.requestFocus()
                    currentOnClick()
                }
                return@awaitEachGesture
            }
            val released = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) { awaitMouseRelease() }
            when (released) {
                // Held past the timeout: the long click fires now and the release is swallowed.
                null -> {
                    focusRequester?.requestFocus()
                    longClick()
                    awaitMouseRelease()
                }
                true -> {
                    focusRequester?.requestFocus()
                    currentOnClick()
                }
                false -> Unit
            }
        }
    }
}

/**
 * Consumes mouse events until every button is up; true when the release happened inside the
 * element, false when the pointer was released outside or the gesture was cancelled.
 */
private suspend fun AwaitPointerEventScope.awaitMouseRelease(): Boolean {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
        if (event.changes.all { !it.pressed }) {
            val change = event.changes.firstOrNull() ?: return false
            val position = change.position
            return position.x >= 0 && position.y >= 0 &&
                position.x < size.width && position.y < size.height
        }
    }
}
