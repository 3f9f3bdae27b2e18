/*
 * Handles key presses on a movie while reordering. A key-down whose key code maps to a move
 * direction calls the up or down callback and returns true to consume the event. Any other event
 * returns false, so it keeps propagating.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.VodReorderMoveDirection
import com.bririro.feature.catalog.presentation.vod.vodReorderMoveDirection

private class MovieReorderKeyHandler(
    private val movie: Movie,
    private val onMoveReorderItemUp: (Movie) -> Unit,
    private val onMoveReorderItemDown: (Movie) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(
        event: KeyEvent
    ): Boolean {
        // Only key-down is acted on, so one press gives one move rather than a second one on
        // key-up.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.nativeKeyEvent.keyCode.vodReorderMoveDirection()) {
            VodReorderMoveDirection.EARLIER -> {
                onMoveReorderItemUp(movie)
                true
            }

            VodReorderMoveDirection.LATER -> {
                onMoveReorderItemDown(movie)
                true
            }

            null -> false
        }
    }

}
