/*
 * Handles key presses on a series tile while reordering: the key code is mapped through
 * vodReorderMoveDirection, and EARLIER or LATER moves this series with the matching callback.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.VodReorderMoveDirection
import com.bririro.feature.catalog.presentation.vod.vodReorderMoveDirection

private class KeyMoveReorderListener(
    private val onMoveReorderItemUp: (Series) -> Unit,
    private val series: Series,
    private val onMoveReorderItemDown: (Series) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only key-down events act, so one press moves the series once and not again on release.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (vodReorderMoveDirection(nativeKeyEvent.keyCode)) {
            VodReorderMoveDirection.EARLIER -> {
                onMoveReorderItemUp(series)
                true
            }
            VodReorderMoveDirection.LATER -> {
                onMoveReorderItemDown(series)
                true
            }
            // Keys with no move direction return false, so other handlers still receive them.
            null -> false
        }
    }
}
