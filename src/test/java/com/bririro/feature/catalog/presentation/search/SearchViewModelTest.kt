/*
 * Drives SearchViewModel against a Robolectric catalog with a seeded provider. It checks how a
 * typed query fills the channel, movie and series results, how a tab narrows them, how recent
 * queries are saved and cleared, that the Stalker flag holds, and how scheduled recordings are
 * marked. Each test waits on a flow with awaitState until a predicate holds, then asserts on the
 * state it returns.
 */
package com.bririro.feature.catalog.presentation.search

import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.insertChannel
import com.bririro.domain.model.RecordingRequest
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    @Test
    fun partOfANameFindsEachKindInItsTabAndTheQueryIsKept() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "Star Sport", streamUrl = "http://127.0.0.1/1.ts", number = 1))
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Starlight", streamUrl = "http://127.0.0.1/2.ts", number = 2))
        // "News" does not contain "star", so it must stay out of the channel results.
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "News", streamUrl = "http://127.0.0.1/3.ts", number = 3))
        runBlocking {
            // "Lone Star" matches only on its second word, so search has to find the query
            // anywhere in a name and not only at its start.
            catalog.db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 7, name = "Lone Star", categoryId = 1)))
            catalog.db.seriesDao().upsertCategoryPage(providerId, listOf(SeriesEntity(seriesId = 9, name = "Star Trek", categoryId = 2)))
        }

        catalog.withViewModel(SearchViewModel::class.java) { model ->
            val viewModel = model as SearchViewModel
            // Waiting for the provider first means the query is typed only once the model has an
            // active provider to search.
            awaitState(viewModel.uiState) { it.hasProvider && it.query.isEmpty() && !it.hasResults }

            viewModel.onQueryChange("star")
            val all = awaitState(viewModel.uiState) { it.channels.size == 2 && it.movies.isNotEmpty() && it.series.isNotEmpty() }
            assertEquals(listOf("Star Sport", "Starlight"), all.channels.map { it.name })
            assertEquals(listOf("Lone Star"), all.movies.map { it.name })
            assertEquals(listOf("Star Trek"), all.series.map { it.name })

            viewModel.onTabSelected(SearchTab.SERIES)
            // Requiring !isLoading keeps the check from passing on the state left over from the
            // all-kinds search.
            val series = awaitState(viewModel.uiState) { it.selectedTab == SearchTab.SERIES && !it.isLoading && it.hasResults }
            assertEquals(listOf("Star Trek"), series.series.map { it.name })
            assertEquals(0, series.channels.size + series.movies.size)

            // Saving stores the current query, "star", as the only recent query, and clearing then
            // empties the list.
            viewModel.saveCurrentQuery()
            awaitState(viewModel.uiState) { it.recentQueries == listOf("star") }
            viewModel.clearRecentQueries()
            awaitState(viewModel.uiState) { it.recentQueries.isEmpty() }
        }
    }

    @Test
    fun aStalkerPortalKeepsItsIndexActionOnceResultsCome() {
        val catalog = CatalogApp()
        // The UPDATE has no WHERE clause, so every provider row, including the catalog's own,
        // becomes a Stalker portal before the model starts.
        catalog.db.openHelper.writableDatabase.execSQL("UPDATE providers SET type = 'STALKER_PORTAL'")
        catalog.db.insertChannel(ChannelEntity(providerId = catalog.providerId, streamId = 1, name = "Star Sport", streamUrl = "http://127.0.0.1/1.ts", number = 1))

        catalog.withViewModel(SearchViewModel::class.java) { model ->
            val viewModel = model as SearchViewModel
            awaitState(viewModel.uiState) { it.isStalkerProvider }
            viewModel.onQueryChange("star")
            // The flag must still be set after the results arrive, not only on the first state.
            assertTrue(awaitState(viewModel.uiState) { it.channels.isNotEmpty() }.isStalkerProvider)
        }
    }

    @Test
    fun aChannelWithAScheduledRecordingIsMarkedAmongTheResults() {
        val catalog = CatalogApp()
        catalog.db.insertChannel(ChannelEntity(providerId = catalog.providerId, streamId = 1, name = "Star Sport", streamUrl = "http://127.0.0.1/1.ts", number = 1))

        catalog.withViewModel(SearchViewModel::class.java) { model ->
            val viewModel = model as SearchViewModel
            viewModel.onQueryChange("star")
            val channel = awaitState(viewModel.uiState) { it.channels.isNotEmpty() }.channels.single()
            // The recording starts one hour (3,600,000 ms) from now and lasts 30 minutes
            // (1,800,000 ms), so it lies wholly in the future.
            val start = System.currentTimeMillis() + 3_600_000
            runBlocking { viewModel.recordingManager.scheduleRecording(RecordingRequest(catalog.providerId, channel.id, channel.name, channel.streamUrl, start, start + 1_800_000)) }
            // scheduledChannelIds is a flow separate from uiState, and it should end up holding
            // exactly the found channel's id.
            assertEquals(setOf(channel.id), awaitState(viewModel.scheduledChannelIds) { it.isNotEmpty() })
        }
    }
}
