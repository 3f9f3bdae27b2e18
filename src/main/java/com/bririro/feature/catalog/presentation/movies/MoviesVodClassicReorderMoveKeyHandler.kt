/*
 * Moves this tile's movie from key presses: on key-down, vodReorderMoveDirection maps the key code
 * to EARLIER or LATER, which call the up or down callback and consume the event.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.VodReorderMoveDirection
import com.bririro.feature.catalog.presentation.vod.vodReorderMoveDirection

internal class MoviesVodClassicReorderMoveKeyHandler(
  private val onMoveReorderItemUp: (Movie) -> Unit,
  private val movie: Movie,
  private val onMoveReorderItemDown: (Movie) -> Unit,
) : Function1<KeyEvent, Boolean> {
  override fun invoke(event: KeyEvent): Boolean =
    if (event.type == KeyEventType.KeyDown) {
      when (vodReorderMoveDirection(event.nativeKeyEvent.keyCode)) {
        VodReorderMoveDirection.EARLIER -> {
          onMoveReorderItemUp(movie)
          true
        }

        VodReorderMoveDirection.LATER -> {
          onMoveReorderItemDown(movie)
          true
        }

        // Key codes that map to no direction are left unconsumed for other handlers.
        null -> false
      }
    } else false
}
