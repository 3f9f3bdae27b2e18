/*
 * Drives the real DashboardViewModel in MainActivity over rows written straight into the database
 * and preferences, and checks the state it derives. That covers shelves, category order, duplicate
 * merging, the update notice and install, recording badges, and the navigation that dashboard
 * shortcuts start. Each test seeds data first, then reads the state through awaitState, because
 * the ViewModel fills its state asynchronously. Tests that check the screen query the compose rule
 * inside awaitState predicates, so the looper keeps running while they wait for nodes.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.insertChannel
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.RecordingRequest
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardViewModelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun shelvesComeFromTheProvidersChannelsFavouritesAndUnfinishedTitles() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        // Channels get ids 1 and 2 in insertion order as far as the checks go: the favourite and
        // the history entries below refer to them by those ids.
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "News One", streamUrl = "http://127.0.0.1/1.ts", number = 1))
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Sport Two", streamUrl = "http://127.0.0.1/2.ts", number = 2))
        runBlocking {
            catalog.db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 42, name = "Film", categoryId = 1)))
            catalog.db.favoriteDao().insert(FavoriteEntity(providerId = providerId, contentId = 2, contentType = ContentType.LIVE))
            val history = catalog.db.playbackHistoryDao()
            // The recent channel comes from LIVE history: News One, watched at time 10.
            history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE, title = "News One", lastWatchedAt = 10))
            // Stopped at 60 000 of 600 000 ms, so the movie is unfinished and is expected on the
            // continue-watching shelf.
            history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 42, contentType = ContentType.MOVIE, title = "Film", resumePositionMs = 60_000, totalDurationMs = 600_000, lastWatchedAt = 20))
            // The COMPLETED_AUTO status keeps this movie off continue watching, even though it is
            // the newest entry.
            history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 43, contentType = ContentType.MOVIE, title = "Seen", lastWatchedAt = 30, watchedStatus = PlaybackWatchedStatus.COMPLETED_AUTO))
        }

        catalog.withViewModel(DashboardViewModel::class.java) { viewModel ->
            val state = awaitState((viewModel as DashboardViewModel).uiState) {
                it.favoriteChannels.isNotEmpty() && it.recentChannels.isNotEmpty() && it.continueWatching.isNotEmpty()
            }
            assertEquals("Demo", state.providerName)
            assertEquals(listOf("Sport Two"), state.favoriteChannels.map { it.name })
            assertEquals(listOf("News One"), state.recentChannels.map { it.name })
            // The finished movie is not offered again.
            assertEquals(listOf("Film"), state.continueWatching.map { it.history.title })
            assertEquals(listOf("Film"), state.continueWatchingMovies.map { it.title })
            // With no shelf order saved, this is the default order. RECENT_MOVIES shows because
            // the provider has one movie.
            assertEquals(
                listOf(
                    AppHomeDashboardShelf.LIVE_SHORTCUTS,
                    AppHomeDashboardShelf.FAVORITE_CHANNELS,
                    AppHomeDashboardShelf.RECENT_CHANNELS,
                    AppHomeDashboardShelf.CONTINUE_WATCHING,
                    AppHomeDashboardShelf.RECENT_MOVIES
                ),
                state.visibleShelves
            )
        }
    }

    @Test
    fun theLiveSourceRowListsItsVisibleCategoriesFavouritesFirst() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        runBlocking {
            // News has no providerOrder, while Sport and Shopping have 1 and 2, so before any
            // preference the order is News, Sport, Shopping.
            catalog.db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 1, name = "News", type = ContentType.LIVE, providerId = providerId),
                    CategoryEntity(categoryId = 2, name = "Sport", type = ContentType.LIVE, providerId = providerId, providerOrder = 1),
                    CategoryEntity(categoryId = 3, name = "Shopping", type = ContentType.LIVE, providerId = providerId, providerOrder = 2)
                )
            )
        }

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            // Waiting for all three categories makes sure the ViewModel has loaded before the
            // preferences change under it.
            awaitState(viewModel.uiState) { it.liveCategories.size == 3 }
            runBlocking {
                // Shopping (3) is hidden and Sport (2) is pinned.
                viewModel.preferencesRepository.setHiddenCategoryIds(providerId, ContentType.LIVE, setOf(3L))
                viewModel.preferencesRepository.setPinnedCategoryIds(providerId, ContentType.LIVE, setOf(2L))
            }
            // The wait is keyed on the pinned ids, and the assertion then expects the hidden id to
            // be applied too. Sport moves ahead of News and Shopping is gone.
            val state = awaitState(viewModel.uiState) { it.favoriteLiveCategoryIds == setOf(2L) }
            assertEquals(listOf("Sport", "News"), state.liveCategories.map { it.name })
            assertTrue(AppHomeDashboardShelf.LIVE_SHORTCUTS in state.visibleShelves)
        }
    }

    @Test
    fun aChannelOrSeriesUploadedTwiceCountsOnceInTheChannelStatAndThePinnedSeriesRow() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        // Both Metro 24 rows share logicalGroupId "metro24", so they are expected to count as one
        // channel. Harbour News has no group, so the channel stat reads 2, not 3.
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "Metro 24", streamUrl = "http://127.0.0.1/1.ts", categoryId = 1, logicalGroupId = "metro24"))
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Metro 24 HD", streamUrl = "http://127.0.0.1/2.ts", categoryId = 1, logicalGroupId = "metro24"))
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "Harbour News", streamUrl = "http://127.0.0.1/3.ts", categoryId = 1))
        runBlocking {
            catalog.db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 1, name = "News", type = ContentType.LIVE, providerId = providerId),
                    CategoryEntity(categoryId = 21, name = "Crime", type = ContentType.SERIES, providerId = providerId)
                )
            )
            // The two series rows share tmdbId 901, so the pinned Crime row is expected to hold
            // one entry, the one named without "(HD)".
            catalog.db.seriesDao().upsertCategoryPage(
                providerId,
                listOf(SeriesEntity(seriesId = 1, name = "Dockside Detectives", categoryId = 21, tmdbId = 901), SeriesEntity(seriesId = 2, name = "Dockside Detectives (HD)", categoryId = 21, tmdbId = 901))
            )
        }

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            // The pin is set after the ViewModel exists, so the Crime row appears only after the
            // preference update reaches it.
            runBlocking { viewModel.preferencesRepository.setPinnedCategoryIds(providerId, ContentType.SERIES, setOf(21L)) }
            val state = awaitState(viewModel.uiState) { it.pinnedSeriesCategories["Crime"] != null && it.stats.isNotEmpty() }
            assertEquals(listOf("Dockside Detectives"), state.pinnedSeriesCategories.getValue("Crime").map { it.name })
            // The channel count is expected as the first stat.
            assertEquals("2 channels", state.stats.first().label)
        }
    }

    @Test
    fun aDownloadedNewerUpdateIsOfferedAndItsInstallCommitsAnInstallerSession() {
        val catalog = CatalogApp()
        // A three-byte file at updates/update.apk in filesDir is the downloaded update that the
        // notice is built from.
        File(catalog.app.filesDir, "updates").mkdirs()
        File(catalog.app.filesDir, "updates/update.apk").writeBytes(byteArrayOf(1, 2, 3))

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            // Only the saved version name marks a download as present. Until it is set,
            // updateNotice stays null.
            runBlocking { viewModel.preferencesRepository.setAppUpdateDownloadVersionName("99.0.0") }
            val notice = awaitState(viewModel.uiState) { it.updateNotice != null }.updateNotice!!
            assertEquals("99.0.0", notice.latestVersionName)
            // The notice's downloadSha256 must equal this fixed hex string.
            assertEquals("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81", notice.downloadSha256)

            // The committed installer session answers with its status.
            viewModel.installDownloadedUpdate()
            // This uses awaitState only as a polling loop: the predicate ignores the state and
            // waits for the shadow application to record a broadcast with this install-status
            // action.
            awaitState(viewModel.uiState) {
                shadowOf(catalog.app).broadcastIntents.any { it.action == "com.bririro.app.update.INSTALL_STATUS.1" }
            }
        }
    }

    @Test
    fun aPinnedCategoryShelfsBrowseAllOpensThatCategoryInMovies() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        runBlocking {
            catalog.db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 1, name = "Action", type = ContentType.MOVIE, providerId = providerId),
                    CategoryEntity(categoryId = 2, name = "Drama", type = ContentType.MOVIE, providerId = providerId, providerOrder = 1)
                )
            )
            catalog.db.movieDao().upsertCategoryPage(
                providerId,
                listOf(MovieEntity(streamId = 1, name = "Zulu Strike", categoryId = 1), MovieEntity(streamId = 2, name = "Alpha Run", categoryId = 1), MovieEntity(streamId = 3, name = "Quiet Days", categoryId = 2))
            )
        }

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            // Pinning movie category 1 (Action) makes a shelf of its two movies. The second wait
            // lasts until the shelf is on screen, not only in the state.
            runBlocking { viewModel.preferencesRepository.setPinnedCategoryIds(providerId, ContentType.MOVIE, setOf(1L)) }
            awaitState(viewModel.uiState) { it.pinnedMovieCategories["Action"]?.size == 2 }
            awaitState(viewModel.uiState) { compose.onAllNodesWithText("Action").fetchSemanticsNodes().isNotEmpty() }
            // The "Browse all" beside the shelf's title.
            val titleY = compose.onNodeWithText("Action").fetchSemanticsNode().boundsInRoot.center.y
            val buttons = compose.onAllNodesWithText("Browse all")
            // Each shelf has its own "Browse all" button, so the button whose vertical center lies
            // closest to the Action title's center is the one clicked.
            buttons[buttons.fetchSemanticsNodes().indices.minBy { abs(buttons[it].fetchSemanticsNode().boundsInRoot.center.y - titleY) }].performClick()
            // The Movies grid of the category: its two movies of two.
            awaitState(viewModel.uiState) { compose.onAllNodesWithText("2 / 2").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Zulu Strike").assertExists()
        }
    }

    @Test
    fun aRecentChannelWithAScheduledRecordingShowsItsBadge() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "News One", streamUrl = "http://127.0.0.1/1.ts", number = 1))
        runBlocking {
            catalog.db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE, title = "News One", lastWatchedAt = 10))
        }

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            val channel = awaitState(viewModel.uiState) { it.recentChannels.isNotEmpty() }.recentChannels.single()
            // The recording starts one hour (3 600 000 ms) from now and runs 30 minutes (1 800 000
            // ms), so it is still scheduled, not running, during the test.
            val start = System.currentTimeMillis() + 3_600_000
            runBlocking {
                viewModel.recordingManager.scheduleRecording(RecordingRequest(providerId, channel.id, channel.name, channel.streamUrl, start, start + 1_800_000))
            }
            // scheduledChannelIds must hold exactly the recent channel's id.
            assertEquals(setOf(channel.id), awaitState(viewModel.scheduledChannelIds) { it.isNotEmpty() })
            // The recent channels row marks it.
            awaitState(viewModel.uiState) { compose.onAllNodesWithText("○ REC", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun theRecentChannelsShortcutOpensLiveTvOnTheRecentChannels() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "News One", streamUrl = "http://127.0.0.1/1.ts", number = 1))
        catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Sport Two", streamUrl = "http://127.0.0.1/2.ts", number = 2))
        runBlocking {
            // Sport Two is a favourite but never watched, and News One is watched but not a
            // favourite, so the two lists differ and the check below can tell them apart.
            catalog.db.favoriteDao().insert(FavoriteEntity(providerId = providerId, contentId = 2, contentType = ContentType.LIVE))
            catalog.db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE, title = "News One", lastWatchedAt = 10))
        }

        catalog.withViewModel(DashboardViewModel::class.java) { model ->
            val viewModel = model as DashboardViewModel
            // Matching on both text and click action picks out the shortcut, not any other text
            // that reads "Recent channels".
            awaitState(viewModel.uiState) { compose.onAllNodes(hasText("Recent channels") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Recent channels") and hasClickAction()).performClick()
            // Live TV lists the recent channel, not the favourite one nor every channel.
            awaitState(viewModel.uiState) {
                // The shortcut leaving the tree shows that the screen changed to Live TV. Then
                // News One must be listed and Sport Two must not be.
                compose.onAllNodes(hasText("Recent channels") and hasClickAction()).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodesWithText("News One", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodesWithText("Sport Two", substring = true).fetchSemanticsNodes().isEmpty()
            }
        }
    }
}
