/*
 * Moves the guide list back one item, keeping the pixel offset; at index 0 it stays at 0.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollEpgUp(listState: LazyListState) {
    val previousIndex = (listState.firstVisibleItemIndex - 1).coerceAtLeast(0)
    listState.animateScrollToItem(previousIndex, listState.firstVisibleItemScrollOffset)
}
