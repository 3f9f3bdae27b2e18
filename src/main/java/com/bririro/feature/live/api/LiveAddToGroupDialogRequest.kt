package com.bririro.feature.live.api

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel

/**
 * What the add-to-group dialog shows for one channel and the actions it offers; a null action is
 * not offered.
 */
data class LiveAddToGroupDialogRequest(
    val channelName: String,
    val channel: Channel,
    val customGroups: List<Category>,
    val isFavorite: Boolean,
    val channelGroupIds: List<Long>,
    val onDismiss: () -> Unit,
    val onToggleFavorite: () -> Unit,
    val onAddToGroup: (Category) -> Unit,
    val onRemoveFromGroup: (Category) -> Unit,
    val onCreateGroup: ((String) -> Unit)?,
    val isQueuedForMultiView: Boolean,
    val onAddToSplitView: () -> Unit,
    val onRemoveFromRecent: (() -> Unit)?,
    val onHideChannel: () -> Unit,
    val onMoveM3uVodToMovies: (() -> Unit)?,
    val onAssignM3uSeriesEpisode: (() -> Unit)?
)
