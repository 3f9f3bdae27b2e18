/*
 * Maps a sync state onto the UI's background-sync and syncing-screen flags.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.SyncState
import kotlinx.coroutines.flow.update

internal fun HomeViewModel.applySyncState(active: SyncState) {
    val isSyncing = active is SyncState.Syncing
    _uiState.update {
        // The syncing screen shows only when syncing without channels and either a category is
        // selected or loading continues.
        val okay = !it.hasChannels && when {
            isSyncing && it.selectedCategory != null -> true
            it.isLoading && isSyncing -> true
            else -> false
        }
        it.copy(
            isSyncingInBackground = isSyncing,
            showSyncingState = okay,
        )
    }
}
