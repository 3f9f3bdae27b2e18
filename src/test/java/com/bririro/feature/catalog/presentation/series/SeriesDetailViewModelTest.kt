/*
 * Opens SeriesDetailViewModel for series that come from an Xtream panel, a Jellyfin server and the
 * local catalog. It checks seasons and episodes, favouriting, episode downloads, switching between
 * two uploads of one title, and the Trakt rating and watchlist marks. withDetail launches
 * MainActivity and builds the model from the activity's own store and factory, passing the series'
 * local row id as its argument, so each call yields a fresh model. The last test calls
 * unwatchedEpisodeCount directly, without an activity.
 */
package com.bririro.feature.catalog.presentation.series

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.app.navigation.toSeriesDetailPresentationHint
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.sync.SyncWorker
import com.bririro.data.sync.stableId
import com.bririro.data.trakt.TraktStandIn
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import com.bririro.stubs.StandInIptvServer
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeriesDetailViewModelTest {
    @Test
    fun anXtreamSeriesOpensWithItsSeasonsAndEpisodesAndIsFavourited() {
        val app = ApplicationProvider.getApplicationContext<BririRoApp>()
        // awaitReady returns the database once startup has finished, and every DAO call below goes
        // through it.
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        val providerId = runBlocking {
            db.providerDao().insert(
                ProviderEntity(name = "Panel", type = ProviderType.XTREAM_CODES, serverUrl = StandInIptvServer.base, username = "demo", password = "demo123", isActive = true)
            )
        }
        val seriesId = runBlocking {
            db.seriesDao().upsertCategoryPage(providerId, listOf(SeriesEntity(seriesId = 7001, name = "Dockside Detectives", categoryId = 21)))
            // The detail takes the local row id, not the panel's series id 7001, so the id is
            // looked up after the upsert.
            db.seriesDao().getBySeriesIds(providerId, listOf(7001L)).single().id
        }

        withDetail(seriesId) { viewModel ->
            val opened = awaitState(viewModel.uiState) { !it.isLoading && it.series?.seasons?.isNotEmpty() == true && it.unwatchedCount > 0 }
            val series = opened.series!!
            assertEquals(listOf(1, 2), series.seasons.map { it.seasonNumber })
            assertEquals(listOf("The Missing Crate", "Low Tide", "Night Shift"), series.seasons.first().episodes.map { it.title })
            assertTrue(series.seasons.first().episodes.first().streamUrl.isNotBlank())
            assertEquals(5, opened.unwatchedCount)

            viewModel.toggleFavorite()
            awaitState(viewModel.uiState) { it.series?.isFavorite == true }
            assertTrue(runBlocking { db.favoriteDao().isFavorite(providerId, seriesId, ContentType.SERIES) })

            // A download hands the episode's stream address (the panel's, not the catalog's internal
            // one) to the download service under the series' name.
            val episode = series.seasons.first().episodes.first()
            viewModel.downloadEpisode(episode)
            var started: Intent? = null
            // awaitState serves here as a retry loop. nextStartedService takes the next started
            // service intent off Robolectric's shadow, so the elvis keeps the first intent found
            // instead of overwriting it with null on a later pass.
            awaitState(viewModel.uiState) { started = started ?: shadowOf(app).nextStartedService; started != null }
            assertTrue(started!!.getStringExtra("url")!!.startsWith("${StandInIptvServer.base}/series/demo/demo123/"))
            // The title is built from the series name, then S<season>E<episode>, then the episode
            // title.
            assertEquals("Dockside Detectives S1E1 The Missing Crate", started!!.getStringExtra("title"))
        }
    }

    @Test
    fun aJellyfinShowOpensWithTheServersEpisodes() {
        val app = ApplicationProvider.getApplicationContext<BririRoApp>()
        // The sync manager comes from the Hilt entry point declared for SyncWorker, which gives
        // the test the same Jellyfin client and provider DAO the worker uses.
        val syncManager = EntryPointAccessors.fromApplication(app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()
        val seriesId = runBlocking {
            val token = syncManager.jellyfinClient.authenticate(StandInIptvServer.base, "demo", "demo123").getOrNull()!!.accessToken
            val providerId = syncManager.providerDao.insert(
                ProviderEntity(name = "Shows", type = ProviderType.JELLYFIN, serverUrl = StandInIptvServer.base, username = "demo", password = token, isActive = true)
            )
            syncManager.syncProvider(providerId)
            // A Jellyfin show is looked up by stableId of its string id, not by a number the
            // server hands over.
            app.databaseStartupCoordinator.awaitReady().seriesDao().getBySeriesIds(providerId, listOf(stableId("series-7001"))).single().id
        }

        withDetail(seriesId) { viewModel ->
            val series = awaitState(viewModel.uiState) { it.series?.seasons?.isNotEmpty() == true }.series!!
            assertEquals(listOf(1, 2), series.seasons.map { it.seasonNumber })
            assertEquals(listOf("The Missing Crate", "Low Tide", "Night Shift"), series.seasons.first().episodes.map { it.title })
        }
    }

    @Test
    fun aSeriesUploadedTwiceIsOneEntryOfItsRowAndItsDetailOffersBothUploads() {
        val catalog = CatalogApp()
        runBlocking {
            catalog.db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 21, name = "Crime", type = ContentType.SERIES, providerId = catalog.providerId)))
            catalog.db.seriesDao().upsertCategoryPage(
                catalog.providerId,
                listOf(
                    SeriesEntity(seriesId = 7001, name = "Dockside Detectives", categoryId = 21, tmdbId = 900101),
                    SeriesEntity(seriesId = 7003, name = "Dockside Detectives (HD)", categoryId = 21, tmdbId = 900101)
                )
            )
        }
        // withViewModel returns its block's value, so entry is the single merged entry read from
        // the row.
        val entry = catalog.withViewModel(SeriesViewModel::class.java) { model ->
            awaitState((model as SeriesViewModel).uiState) { it.grouped["Crime"]?.isNotEmpty() == true }.grouped.getValue("Crime").single()
        }
        assertEquals(listOf("Dockside Detectives", "Dockside Detectives (HD)"), entry.variants.map { it.label })

        // What the row hands on through the navigation reaches the detail, and stays when the other upload opens.
        withDetail(entry.id) { viewModel ->
            viewModel.applyPresentationHint(entry.toSeriesDetailPresentationHint()!!)
            awaitState(viewModel.uiState) { it.series?.variants?.size == 2 }
            viewModel.selectVariant(entry.variants.last().rawSeriesId)
            // After switching to the HD upload by its raw series id, the name changes, but both
            // variants must still be offered.
            awaitState(viewModel.uiState) { it.series?.name == "Dockside Detectives (HD)" && it.series.variants.size == 2 }
        }
    }

    @Test
    fun aConnectedShowsDetailOffersItsTraktRatingAndWatchlistMark() = TraktStandIn().use { standIn ->
        val catalog = CatalogApp()
        val seriesId = runBlocking {
            catalog.db.seriesDao().upsertCategoryPage(catalog.providerId, listOf(SeriesEntity(seriesId = 7001, name = "Dockside Detectives", categoryId = 21, tmdbId = 900101)))
            catalog.db.seriesDao().getBySeriesIds(catalog.providerId, listOf(7001L)).single().id
        }
        catalog.withViewModel(SeriesViewModel::class.java) { model ->
            val series = model as SeriesViewModel
            runBlocking {
                series.traktAccount.completeSignIn(standIn.approve(series.traktAccount.beginSignIn()))
                // The watchlist mark is keyed by the show type and tmdbId 900101, which matches
                // the tmdbId seeded on the series.
                series.traktWatchlist.setWatchlisted(TraktWatchlistIdentity(TraktWatchlistType.SHOW, 900101), true)
            }
        }
        withDetail(seriesId) { viewModel ->
            awaitState(viewModel.uiState) { it.series != null }
            viewModel.setTraktRating(8)
            awaitState(viewModel.uiState) { it.traktRating == 8 }
        }

        // Opened again, the detail shows the account's marks once the series is loaded.
        withDetail(seriesId) { viewModel ->
            val shown = awaitState(viewModel.uiState) { !it.isLoading && it.series != null && it.traktConnected && it.traktRating != null }
            assertEquals(8, shown.traktRating)
            assertTrue(shown.traktInWatchlist)
        }
    }

    /**
     * Runs block on the test thread after onActivity returns, then closes the scenario, which
     * destroys the activity and clears its view-model store.
     */
    private fun withDetail(seriesId: Long, block: (SeriesDetailViewModel) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SeriesDetailViewModel
            scenario.onActivity { activity ->
                val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
                    set(DEFAULT_ARGS_KEY, bundleOf(SeriesDetailViewModel.SERIES_ID_ARG to seriesId))
                }
                viewModel = ViewModelProvider.create(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[SeriesDetailViewModel::class]
            }
            block(viewModel)
        }

    @Test
    fun onlyEpisodesPlayedToTheirEndCountAsWatched() {
        val episodes = (1..3).map { Episode(episodeId = 100L + it, episodeNumber = it) }
        fun history(id: Long, status: PlaybackWatchedStatus, type: ContentType = ContentType.SERIES_EPISODE) =
            PlaybackHistory(providerId = 1, contentId = id, contentType = type, watchedStatus = status)

        val history = listOf(
            history(101, PlaybackWatchedStatus.COMPLETED_AUTO),
            history(102, PlaybackWatchedStatus.IN_PROGRESS),
            history(103, PlaybackWatchedStatus.COMPLETED_MANUAL, ContentType.MOVIE)
        )

        // Episode 101 was completed, so it is watched. Episode 102 is only in progress. Episode
        // 103 is completed, but it is recorded as a MOVIE, so it matches no episode. That leaves 2
        // unwatched, and with no history all 3 are.
        assertEquals(2, SeriesDetailViewModel.unwatchedEpisodeCount(episodes, history))
        assertEquals(3, SeriesDetailViewModel.unwatchedEpisodeCount(episodes, emptyList()))
    }
}
