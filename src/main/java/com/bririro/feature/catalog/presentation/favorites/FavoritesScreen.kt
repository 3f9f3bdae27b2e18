/*
 * Draws the saved library from the view model's state: a row of preset buttons, a bar of move,
 * save and cancel buttons while an item is being reordered, a lazy column of sections with a row
 * of group cards, and, for the live preset only, the history entries. Every button calls back into
 * the view model. The view model updates its state flow, and the screen recomposes from the new
 * state. Handlers get the collected State object rather than a copied value, so they see the state
 * as it is at click time. A delete dialog sits outside the scaffold and appears whenever a group
 * has been selected.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.accessibility.rememberReducedMotionEnabled
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.dialogs.DeleteGroupDialog
import kotlinx.coroutines.launch

/**
 * The saved library: a preset chooses live channels, movies or series; their favourites and saved
 * groups follow, then (for live) the recently watched channels and the unfinished titles.
 */
@Composable
fun FavoritesScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onDestinationRequested: (FavoritesDestination) -> Unit,
    onItemClick: (FavoriteUiModel) -> Unit,
    onHistoryClick: (SavedHistoryUiModel) -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel()
) {
    // Keeps the State object itself as well as the delegated value below, so that
    // FavoriteItemContent can read uiState.value when a click happens instead of using a copy
    // taken at composition.
    val uiStateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateDelegate
    val reducedMotionEnabled = rememberReducedMotionEnabled()
    // The group cards share this state with scrollToGroup so that a card can scroll the column to
    // its section.
    val listState = rememberLazyListState()
    // Scrolling a lazy list is a suspend call, so a click has to launch it in a scope tied to this
    // composition.
    val scope = rememberCoroutineScope()
    scaffold(
        AppDestination.Favorites,
        stringResource(R.string.dashboard_favorite_channels),
        stringResource(R.string.library_saved_manage_hint),
        rememberIsTelevisionDevice(),
        true
    ) {
        // Buttons follow SavedLibraryPreset.entries order. Choosing a preset also ends reorder
        // mode and drops the pending order.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(bottom = 12.dp)) {
            SavedLibraryPreset.entries.forEach { preset ->
                TvButton(onClick = { viewModel.selectPreset(preset) }) {
                    Text(
                        text = (if (preset == uiState.preset) "● " else "") + stringResource(
                            when (preset) {
                                SavedLibraryPreset.LIVE_RECALL -> R.string.search_live_tv
                                SavedLibraryPreset.MOVIES -> R.string.search_movies
                                SavedLibraryPreset.SERIES -> R.string.search_series
                            }
                        )
                    )
                }
            }
        }
        // The title shown here is found by matching reorderItem's id in items. If it is not found,
        // orEmpty passes a blank name to the label.
        if (uiState.isReorderMode) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(R.string.label_reordering, uiState.reorderItem?.let { picked ->
                    uiState.items.firstOrNull { it.favorite.id == picked.id }?.title
                }.orEmpty()), color = AppColors.textPrimary)
                // ▲ moves the picked item by -1 and ▼ by +1. moveItem stops at either end of the
                // list, so pressing at an edge changes nothing.
                TvButton(onClick = FavoriteMoveHandler(viewModel)) { Text(text = "▲") }
                TvButton(onClick = { viewModel.moveItem(1) }) { Text(text = "▼") }
                // Save writes the pending order to the repository. Cancel only leaves reorder
                // mode, so nothing stored changes.
                TvButton(onClick = FavoriteReorderHandler(viewModel)) { Text(text = stringResource(R.string.action_save_order)) }
                TvButton(onClick = { viewModel.cancelReorderMode() }) { Text(text = stringResource(R.string.action_cancel)) }
            }
        }
        val sections = uiState.sections
        // Every saved group: a card scrolls to its section (the section's title item) or opens its kind's preset.
        val groups = uiState.groups
        var nextIndex = 0
        // The column index of each section's title item: each section takes one title item plus
        // one item per row. With sections of 3 and 2 rows, the first title is at 0 and the second
        // at 4 (0 + 1 + 3). Groups and history come after all sections, so they never shift these
        // indexes.
        val sectionChipIndex = sections.associate { section -> section.key to nextIndex.also { nextIndex += 1 + section.items.size } }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // sections has already dropped every empty section, so the placeholder shows when the
            // preset has no saved items at all.
            if (sections.isEmpty()) {
                item(key = "empty", content = ComposableSingletonsFavoritesScreenKt.emptyFilterItem)
            }
            sections.forEach { section ->
                item(key = "title:${section.key}") {
                    Text(text = section.title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
                }
                val content = FavoriteItemContent(section.items, uiStateDelegate, viewModel, onDestinationRequested, onItemClick, reducedMotionEnabled)
                // Row keys pair the section key with the favourite id, so each key is unique
                // across sections.
                items(section.items.size, key = { "${section.key}:${section.items[it].favorite.id}" }) { index -> content(this, index) }
            }
            // The group row is not filtered by the selected preset here. It shows every group in
            // uiState.groups.
            if (groups.isNotEmpty()) {
                item(key = "groups") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A long click sets selectedGroup, which opens the delete dialog below.
                        items(groups, key = { it.group.id }) { group ->
                            TvClickableSurface(
                                onClick = SavedGroupClickHandler({ scope.launch { scrollToGroup(sectionChipIndex, it, listState, viewModel) } }, group),
                                onLongClick = SavedGroupLongClickHandler(viewModel::showGroupOptions, group),
                                modifier = Modifier.width(200.dp)
                            ) { SavedGroupCardContent(group)(this) }
                        }
                    }
                }
            }
            if (uiState.preset == SavedLibraryPreset.LIVE_RECALL) {
                // Recent live channels come first, then unfinished titles.
                val history = uiState.history.recentLive + uiState.history.continueWatching
                // The position suffix keeps keys unique even if one history id shows up in both
                // lists.
                items(history.size, key = { "history:${history[it].history.id}:$it" }) { index ->
                    val entry = history[index]
                    TvClickableSurface(onClick = { onHistoryClick(entry) }, modifier = Modifier.fillMaxWidth()) {
                        Text(text = "${entry.title} · ${entry.subtitle}", color = AppColors.textSecondary, modifier = Modifier.padding(12.dp))
                    }
                }
            }
        }
    }
    // The dialog lasts as long as selectedGroup is set. Dismissing clears it, and deleteGroupItems
    // clears it too before it removes anything.
    uiState.selectedGroup?.let { group ->
        DeleteGroupDialog(
            groupName = group.group.name,
            onDismiss = viewModel::dismissGroupOptions,
            onConfirm = { viewModel.deleteGroupItems(group) }
        )
    }
}

/**
 * One saved item. While reordering, the picked-up row offers moving up, dropping it in place and
 * removing it.
 */
@Composable
fun FavoriteRow(
    item: FavoriteUiModel,
    isReorderMode: Boolean,
    showDropControl: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    onMoveUp: () -> Unit,
    onRemove: () -> Unit,
    onDrop: () -> Unit,
    reducedMotionEnabled: Boolean
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // While reordering, the long click is passed as null, so a long press does nothing until
        // reorder mode ends.
        TvClickableSurface(onClick = onClick, onLongClick = onLongClick.takeUnless { isReorderMode }, modifier = Modifier.width(420.dp)) {
            // The non-null parts are joined with two spaces. The picked item gets a "↕" prefix and
            // the focus colour, but keeps the plain colour when reduced motion is on.
            Text(
                text = listOfNotNull(if (showDropControl) "↕" else null, item.title, item.subtitle).joinToString("  "),
                color = if (showDropControl && !reducedMotionEnabled) AppColors.focus else AppColors.textPrimary,
                modifier = Modifier.padding(12.dp)
            )
        }
        // Only the picked item shows these controls.
        if (showDropControl) {
            TvButton(onClick = onMoveUp) { Text(text = "▲") }
            TvButton(onClick = onDrop) { Text(text = stringResource(R.string.save_order)) }
            TvButton(onClick = onRemove) { Text(text = stringResource(R.string.add_group_remove_favorites)) }
        } else if (!isReorderMode && item.favorite.groupId == null) {
            TvButton(onClick = { onLongClick() }) { Text(text = "↕") }
        }
    }
}
