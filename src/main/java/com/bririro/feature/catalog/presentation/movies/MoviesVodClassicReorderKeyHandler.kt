/*
 * Intercepts Back while reorder mode is on, consuming only the key-down; the matching key-up and
 * all other keys return false and pass through.
 */
package com.bririro.feature.catalog.presentation.movies

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.bririro.domain.model.Movie

internal class MoviesVodClassicReorderKeyHandler(
  private val uiState: MoviesUiState,
  private val onDismissReorder: () -> Unit,
  private val draggingMovie: MutableState<Movie?>,
) : Function1<KeyEvent, Boolean> {
  override fun invoke(event: KeyEvent): Boolean {
    val native = event.nativeKeyEvent
    // Back pressed while reordering leaves reorder mode
    return if (uiState.isReorderMode && native.action == AndroidKeyEvent.ACTION_DOWN && native.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
      // Clears the drag selection along with leaving reorder mode.
      draggingMovie.value = null
      onDismissReorder()
      true
    } else false
  }
}
