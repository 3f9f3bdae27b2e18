package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.lazy.LazyListState

import com.bririro.domain.model.ContentType

// Scrolls to the group's section chip, or switches to the matching preset when the group has none.
internal suspend fun scrollToGroup(
    sectionChipIndex: Map<String, Int>,
    group: SavedGroupManagementUiModel,
    listState: LazyListState,
    viewModel: FavoritesViewModel,
) {
    // Chip keys have the form "group:<id>". With no chip the group's content type picks a preset
    // instead of scrolling.
    sectionChipIndex["group:${group.group.id}"]?.let { listState.animateScrollToItem(it) } ?: when (group.group.contentType) {
        // LIVE maps to LIVE_RECALL. Types other than these three do nothing.
        ContentType.LIVE -> viewModel.selectPreset(SavedLibraryPreset.LIVE_RECALL)
        ContentType.MOVIE -> viewModel.selectPreset(SavedLibraryPreset.MOVIES)
        ContentType.SERIES -> viewModel.selectPreset(SavedLibraryPreset.SERIES)
        else -> Unit
    }
}
