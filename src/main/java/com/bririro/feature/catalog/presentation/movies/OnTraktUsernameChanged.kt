/*
 * Marks Trakt as connected whenever a username is present, then refreshes the watchlist.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.update

internal suspend fun MoviesViewModel.onTraktUsernameChanged(value: String?) {
    _uiState.update { it.copy(isTraktConnected = value != null) }
    if (value != null) traktWatchlist.refresh()
}
