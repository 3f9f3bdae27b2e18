/*
 * Each test seeds state in the real database, in preferences or on an in-process HttpServer on a
 * free loopback port. System properties point the app at that server, and SettingsViewModel, taken
 * from MainActivity, is driven and awaited through its uiState. Persisted results are checked
 * through a freshly built PreferencesRepository or the DAOs, which shows each change was stored
 * and not only reflected in state. stop shuts the server and clears both URL properties after
 * every test. The cleanup test runs ProviderDeletionCleanupWorker directly through WorkManager's
 * test builder, without the view model.
 */
package com.bririro.feature.settings.presentation

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.app.diagnostics.AppCrashReports
import com.bririro.app.update.GitHubReleaseChecker
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ProviderDeletionCleanupWorker
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The settings screen's EPG sources, app update, crash report, speed test and provider cleanup
 * through SettingsViewModel and the app's graph, against a loopback server.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    /**
     * Port 0 lets the system choose a free port and backlog 0 uses the system default; create
     * already binds, so the chosen port is readable at once.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * A getter, so the port is read from the bound address each time a URL is built.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty(GitHubReleaseChecker.FEED_PROPERTY)
        System.clearProperty(InternetSpeedTestRunner.URL_PROPERTY)
    }

    @Test
    fun theChosenHomeShelvesAreStoredInTheirOrderForTheDashboard() {
        // The order the user picked, which is the order expected back from storage.
        val shelves = listOf(AppHomeDashboardShelf.TRAKT_WATCHLIST_MOVIES, AppHomeDashboardShelf.RECENT_MOVIES)
        withViewModel { viewModel ->
            awaitState(viewModel.uiState) { it.appHomeDashboardShelves == AppHomeDashboardShelf.DefaultOrder }
            // RECENT_MOVIES is passed twice, yet the expected state equals shelves: the repeat is
            // dropped and first-seen order kept.
            viewModel.setAppHomeDashboardShelves(shelves + AppHomeDashboardShelf.RECENT_MOVIES)
            awaitState(viewModel.uiState) { it.appHomeDashboardShelves == shelves }
            // A new repository instance reads what was persisted, independent of the view model's
            // state.
            assertEquals(shelves, runBlocking { PreferencesRepository(app, PreferencesCorruptionRecovery(app)).appHomeDashboardShelves.first() })
        }
    }

    @Test
    fun theParentalLevelIsStoredWhereTheCatalogsLockChecksReadIt() {
        withViewModel { viewModel ->
            awaitState(viewModel.uiState) { it.parentalControlLevel == 0 }
            viewModel.setParentalControlLevel(1)
            awaitState(viewModel.uiState) { it.parentalControlLevel == 1 }
            assertEquals(1, runBlocking { PreferencesRepository(app, PreferencesCorruptionRecovery(app)).parentalControlLevel.first() })
        }
    }

    @Test
    fun liveTvQuickFiltersAndTheSubtitleColourAreStoredWhereLiveTvAndThePlayerReadThem() {
        val preferences = PreferencesRepository(app, PreferencesCorruptionRecovery(app))
        withViewModel { viewModel ->
            viewModel.addLiveTvQuickFilter(" Sports ")
            awaitState(viewModel.uiState) { it.liveTvQuickFilters == listOf("Sports") }
            viewModel.addLiveTvQuickFilter("sports")
            // "sports" counts as a duplicate of "Sports", so the comparison ignores case; the
            // error quotes the input as typed.
            assertEquals("\"sports\" is already a quick filter", awaitState(viewModel.uiState) { it.errorMessage != null }.errorMessage)
            viewModel.addLiveTvQuickFilter("News")
            awaitState(viewModel.uiState) { it.liveTvQuickFilters == listOf("Sports", "News") }
            // Removing one filter keeps the order of the rest.
            viewModel.removeLiveTvQuickFilter("Sports")
            awaitState(viewModel.uiState) { it.liveTvQuickFilters == listOf("News") }
            viewModel.setSubtitleTextColor(android.graphics.Color.YELLOW)
            awaitState(viewModel.uiState) { it.subtitleTextColor == android.graphics.Color.YELLOW }
        }
        // Read after the activity has closed; the quick filters live under liveTvCategoryFilters.
        assertEquals(listOf("News"), runBlocking { preferences.liveTvCategoryFilters.first() })
        assertEquals(android.graphics.Color.YELLOW, runBlocking { preferences.playerSubtitleTextColor.first() })
    }

    @Test
    fun theWatchHistoryIsClearedOnEveryProvider() {
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        runBlocking {
            // Two providers each get a history row for content 7, so a clear limited to one
            // provider would leave a row behind.
            listOf("a", "b").forEach { name ->
                val providerId = db.providerDao().insert(ProviderEntity(name = name, type = ProviderType.M3U, serverUrl = "http://127.0.0.1/$name.m3u"))
                db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 7, contentType = ContentType.MOVIE))
            }
        }
        withViewModel { viewModel ->
            viewModel.clearPlaybackHistory()
            assertEquals("Watch history cleared", awaitState(viewModel.uiState) { it.successMessage != null }.successMessage)
        }
        // getAllSync spans all providers, so an empty result means both rows went.
        assertTrue(runBlocking { db.playbackHistoryDao().getAllSync() }.isEmpty())
    }

    @Test
    fun assignsEpgSourcesInOrderAndMovesOneUp() {
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        // The Triple holds the inserted ids: the provider, then source A, then source B.
        val (providerId, first, second) = runBlocking {
            Triple(
                db.providerDao().insert(ProviderEntity(name = "List", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/a.m3u", isActive = true)),
                db.epgSourceDao().insert(EpgSourceEntity(name = "Guide A", url = "http://127.0.0.1/a.xml")),
                db.epgSourceDao().insert(EpgSourceEntity(name = "Guide B", url = "http://127.0.0.1/b.xml"))
            )
        }
        withViewModel { viewModel ->
            awaitState(viewModel.uiState) { it.epgSources.size == 2 }
            // Loading the provider's assignments first makes them appear under its id in
            // epgSourceAssignments.
            viewModel.loadEpgAssignments(providerId)
            viewModel.assignEpgSourceToProvider(providerId, first)
            awaitState(viewModel.uiState) { it.epgSourceAssignments[providerId]?.size == 1 }
            viewModel.assignEpgSourceToProvider(providerId, second)
            // A new assignment goes after the existing ones, giving A then B.
            awaitState(viewModel.uiState) { it.epgSourceAssignments[providerId]?.map { a -> a.epgSourceName } == listOf("Guide A", "Guide B") }
            // Moving B up by one swaps it with A, the only one above it.
            viewModel.moveEpgSourceAssignmentUp(providerId, second)
            awaitState(viewModel.uiState) { it.epgSourceAssignments[providerId]?.map { a -> a.epgSourceName } == listOf("Guide B", "Guide A") }
        }
    }

    @Test
    fun findsTheFeedsNewerReleaseAndDownloadsItsPackage() {
        val apk = "stand-in package".toByteArray()
        // The digest is computed from the served bytes themselves, so the package passes the
        // checksum check.
        serveRelease("1.2.0", apk, sha256(apk))
        withViewModel { viewModel ->
            viewModel.checkForAppUpdates()
            // The feed's tag "v1.2.0" is reported as versionName "1.2.0", without the leading v.
            assertEquals("1.2.0", awaitState(viewModel.uiState) { it.latestRelease != null }.latestRelease?.versionName)
            viewModel.downloadLatestUpdate()
            // downloadedUpdateVersionName is set only once the package has downloaded and been
            // accepted.
            awaitState(viewModel.uiState) { it.downloadedUpdateVersionName == "1.2.0" }
        }
    }

    @Test
    fun refusesAPackageWhoseChecksumDiffers() {
        // The served bytes differ from the ones hashed for the digest, so the check fails.
        serveRelease("1.2.0", "tampered".toByteArray(), sha256("original".toByteArray()))
        withViewModel { viewModel ->
            viewModel.checkForAppUpdates()
            awaitState(viewModel.uiState) { it.latestRelease != null }
            viewModel.downloadLatestUpdate()
            val failed = awaitState(viewModel.uiState) { it.errorMessage != null }
            // A refused package leaves an error and no downloaded version.
            assertNull(failed.downloadedUpdateVersionName)
        }
    }

    @Test
    fun showsViewsAndDeletesTheLastCrashReport() {
        // Records a crash for thread "main" at a fixed timestamp; the view model finds it when it
        // starts.
        AppCrashReports.record(app, "main", IllegalStateException("Boom"), 1_700_000_000_000L)
        withViewModel { viewModel ->
            val shown = awaitState(viewModel.uiState) { it.crashReport != null }
            // The summary joins the exception's class name and message.
            assertEquals("java.lang.IllegalStateException: Boom", shown.crashReport?.exceptionSummary)
            viewModel.viewCrashReport()
            // viewCrashReport fills the text without waiting, so the assertion reads it
            // immediately; the full text carries the thread name.
            assertTrue(viewModel.uiState.value.crashReportText!!.contains("thread=main"))
            viewModel.deleteCrashReport()
            // Deleting clears both the summary and any text already shown.
            awaitState(viewModel.uiState) { it.crashReport == null && it.crashReportText == null }
        }
    }

    @Test
    fun measuresTheDownloadAndAppliesTheRecommendationToWifi() {
        server.createContext("/speedtest") { exchange ->
            val body = ByteArray(2_000_000)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(InternetSpeedTestRunner.URL_PROPERTY, "$base/speedtest")
        withViewModel { viewModel ->
            viewModel.runInternetSpeedTest()
            val result = awaitState(viewModel.uiState) { it.speedTestResult != null }.speedTestResult!!
            assertTrue(!result.estimated && result.megabitsPerSecond > 0)
            viewModel.applySpeedTestRecommendationToWifi()
            // Applying the recommendation copies recommendedMaxHeight into the Wi-Fi max video
            // height.
            awaitState(viewModel.uiState) { it.playerWifiMaxVideoHeight == result.recommendedMaxHeight }
        }
        val stored = PreferencesRepository(app, PreferencesCorruptionRecovery(app))
        // The measured speed is also persisted as lastSpeedTestMegabits.
        assertTrue(runBlocking { stored.lastSpeedTestMegabits.first() } != null)
    }

    @Test
    fun cleanupWorkerRemovesTheDeletedProvidersRemainingRows() {
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        val providerId = runBlocking {
            db.providerDao().insert(ProviderEntity(name = "Gone", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/g.m3u")).also {
                // A sync metadata row keyed to the provider is the leftover the worker must
                // remove.
                db.syncMetadataDao().insertOrUpdate(SyncMetadataEntity(providerId = it, lastLiveSync = 1L))
            }
        }
        // The provider id goes in as input data under the worker's own key, and doWork is called
        // directly instead of being scheduled.
        val worker = TestListenableWorkerBuilder<ProviderDeletionCleanupWorker>(app)
            .setInputData(workDataOf(ProviderDeletionCleanupWorker.KEY_PROVIDER_ID to providerId))
            .build()
        runBlocking {
            // The provider row is deleted first, then the worker clears its remaining rows.
            db.providerDao().delete(providerId)
            worker.doWork()
        }
        assertNull(runBlocking { db.syncMetadataDao().getSync(providerId) })
    }

    /**
     * Registers the feed and package endpoints, starts the server and points FEED_PROPERTY at the
     * feed. The feed's tag is "v" plus version, and its single asset links back to /app.apk with
     * "sha256:" plus digest.
     */
    private fun serveRelease(version: String, apk: ByteArray, digest: String) {
        server.createContext("/releases/latest") { exchange ->
            val body = """{"tag_name":"v$version","body":"Notes","assets":[{"name":"app.apk",
                "browser_download_url":"$base/app.apk","digest":"sha256:$digest"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
        System.setProperty(GitHubReleaseChecker.FEED_PROPERTY, "$base/releases/latest")
    }

    /**
     * Lowercase hex with two digits per byte, giving 64 characters for SHA-256.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun withViewModel(block: (SettingsViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SettingsViewModel
            // onActivity runs on the main thread and sets the lateinit before block runs.
            scenario.onActivity { viewModel = ViewModelProvider(it)[SettingsViewModel::class.java] }
            block(viewModel)
        }
    }

    /**
     * Polls for up to 10 seconds, draining 20 ms of main looper time per round and testing the
     * current value. On timeout the failure message includes the last value seen.
     */
    private fun <T> awaitState(state: StateFlow<T>, predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
