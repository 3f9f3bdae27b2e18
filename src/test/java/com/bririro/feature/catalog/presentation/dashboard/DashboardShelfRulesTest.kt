/*
 * Checks two pure rules of the dashboard with no app or database. visibleShelves takes the user's
 * shelf list, drops duplicates and shelves with nothing to show, and keeps the order.
 * ContinueWatchingShelf.toItems pairs each history entry with the series that its seriesId names.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import org.junit.Assert.assertEquals
import org.junit.Test

class DashboardShelfRulesTest {
    @Test
    fun shelvesKeepTheUsersOrderAndHideTheEmptyOnes() {
        // The input holds CONTINUE_WATCHING twice, a Trakt shelf with no data, and a pinned
        // category "Kids" whose movie list is empty.
        val state = DashboardUiState(
            homeDashboardShelves = listOf(
                AppHomeDashboardShelf.CONTINUE_WATCHING,
                AppHomeDashboardShelf.TRAKT_WATCHLIST_MOVIES,
                AppHomeDashboardShelf.FAVORITE_CHANNELS,
                AppHomeDashboardShelf.PINNED_CATEGORIES,
                AppHomeDashboardShelf.CONTINUE_WATCHING
            ),
            favoriteChannels = listOf(Channel(id = 1, name = "One")),
            continueWatching = listOf(ContinueWatchingItem(PlaybackHistory(providerId = 1, contentId = 5, contentType = ContentType.MOVIE))),
            pinnedMovieCategories = mapOf("Kids" to emptyList<Movie>())
        )

        // Expected result: CONTINUE_WATCHING once, in its first place, then FAVORITE_CHANNELS. The
        // Trakt shelf and the pinned shelf drop out, so a pinned key with an empty list counts as
        // empty.
        assertEquals(
            listOf(AppHomeDashboardShelf.CONTINUE_WATCHING, AppHomeDashboardShelf.FAVORITE_CHANNELS),
            state.visibleShelves
        )
    }

    @Test
    fun anEpisodeEntryCarriesItsShow() {
        val episode = PlaybackHistory(providerId = 1, contentId = 70, contentType = ContentType.SERIES_EPISODE, seriesId = 7)
        val movie = PlaybackHistory(providerId = 1, contentId = 3, contentType = ContentType.MOVIE)
        val show = com.bririro.domain.model.Series(id = 7, name = "Show")

        // The episode has seriesId 7, which matches the show, so its item carries the show. The
        // movie has no match and gets null. Items keep the order of the history list.
        val items = ContinueWatchingShelf(items = listOf(episode, movie), enrichedSeries = listOf(show)).toItems()

        assertEquals(listOf(show, null), items.map { it.series })
    }
}
