/*
 * Advances the guide list one item and keeps the current pixel offset into the first visible item.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollEpgDown(listState: LazyListState) {
    val nextIndex = (listState.firstVisibleItemIndex + 1).coerceAtMost(listState.layoutInfo.totalItemsCount - 1)
    // An empty list clamps to -1, so nothing scrolls.
    if (nextIndex < 0) return
    listState.animateScrollToItem(nextIndex, listState.firstVisibleItemScrollOffset)
}
