/*
 * Key handler for one series in reorder mode that turns a key press into a move earlier or later
 * in the ordering.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.VodReorderMoveDirection
import com.bririro.feature.catalog.presentation.vod.vodReorderMoveDirection

internal class ReorderKeyHandler(
    private val onMoveReorderItemUp: (Series) -> Unit,
    private val series: Series,
    private val onMoveReorderItemDown: (Series) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
                                val nativeKeyEvent = keyEvent.nativeKeyEvent
                                // Only KeyDown counts; the && short-circuits, so a key up returns
                                // false without mapping the key code or moving anything.
                                return keyEvent.type == KeyEventType.KeyDown &&
                                    when (vodReorderMoveDirection(nativeKeyEvent.keyCode)) {
                                        VodReorderMoveDirection.EARLIER -> {
                                            onMoveReorderItemUp(series)
                                            true
                                        }
                                        VodReorderMoveDirection.LATER -> {
                                            onMoveReorderItemDown(series)
                                            true
                                        }
                                        // Returning true marks the event as handled; a key code
                                        // with no direction returns false and leaves the event to
                                        // other handlers.
                                        null -> false
                                    }
    }
}
