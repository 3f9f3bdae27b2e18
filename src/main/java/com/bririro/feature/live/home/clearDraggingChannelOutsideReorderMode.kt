/*
 * Clears the dragged channel once reorder mode is off. While reorder mode is on, the drag state is
 * left as it is.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState

import com.bririro.domain.model.Channel

internal suspend fun clearDraggingChannelOutsideReorderMode(
    isReorderMode: Boolean,
    draggingChannel: MutableState<Channel?>
) {
    if (!isReorderMode) {
        draggingChannel.value = null
    }
}
