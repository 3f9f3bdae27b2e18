/*
 * Drives PlayerViewModel inside a launched MainActivity against a local Python IPTV server that is
 * started once for the class. Each test checks which URL a request resolves to and whether the
 * engine reaches a played state. A test first inserts a provider and runs a real sync (synced). It
 * then reads ids and stored URLs straight from the app's Room database (row) to build
 * PlayerNavigationRequests. ViewModel work runs on Robolectric's paused main looper, so every wait
 * goes through settleUntil, which advances that looper between checks. The server address lives in
 * the companion's base, so startStandIn must run before any instance property that embeds it.
 */
package com.bririro.feature.playback.player

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.sync.SyncWorker
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.feature.live.home.HomeViewModel
import com.bririro.player.PlaybackState
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Playback beyond the stored streams of an Xtream panel, against the IPTV stand-in: a portal's
 * items through the portal's link, its "All" category, a Jellyfin film, and past programmes from
 * the archive of a panel and of a portal.
 */
@RunWith(RobolectricTestRunner::class)
class PortalArchivePlaybackTest {
    /**
     * An empty rule launches no activity of its own; tests launch MainActivity themselves and use
     * the rule only for waitForIdle after setContent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    /**
     * Taken from the application's Hilt graph, so syncs use the app's own DAO and clients rather
     * than test doubles.
     */
    private val syncManager = EntryPointAccessors.fromApplication(app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()
    /**
     * Built when each test instance is created, after startStandIn has run, so base already holds
     * the server address; the same MAC reappears in every expected portal play URL.
     */
    private val portal = ProviderEntity(type = ProviderType.STALKER_PORTAL, serverUrl = "$base/stalker_portal/c/", stalkerMacAddress = "00:1A:79:00:00:01")

    @Test
    fun aPortalMovieAndAnEpisodeOfItsSeriesPlayThroughThePortalsLink() = withViewModel { vm ->
        val id = synced(portal)
        // The second column is the stored URL; the assertion below checks the URL the player
        // resolves from it through the portal, not this stored value.
        val (movieId, movieUrl) = row("SELECT id, streamUrl FROM movies WHERE providerId = ? AND name = 'Northern Lines'", id)
        vm.open(PlayerNavigationRequest(movieUrl, "Northern Lines", channelId = movieId, providerId = id, contentType = "MOVIE"))
        assertTrue(settleUntil { vm.hasPlayed })
        assertEquals("$base/stalker/play/00:1A:79:00:00:01/5002.ts", vm.currentResolvedPlaybackUrl)
        val (seriesId, _) = row("SELECT id, name FROM series WHERE providerId = ? AND name = 'Dockside Detectives'", id)
        // Details come from the player's resolver rather than the database, and the cast fails the
        // test on any non-Success result.
        val series = (runBlocking { vm.playerContentResolver.getSeriesDetails(id, seriesId) } as Result.Success).data
        // Pairs of season number and episode count: season 1 has three episodes and season 2 has
        // two.
        assertEquals(listOf(1 to 3, 2 to 2), series.seasons.map { it.seasonNumber to it.episodes.size })
        // Index 1 is the second season in list order, so this is that season's first episode.
        val episode = series.seasons[1].episodes[0]
        vm.open(PlayerNavigationRequest(episode.streamUrl, episode.title, channelId = episode.episodeId, providerId = id, contentType = "SERIES_EPISODE", seriesId = seriesId))
        // The URL is awaited together with hasPlayed so that a played state from the movie cannot
        // pass the check before the episode is resolved.
        assertTrue(settleUntil { vm.currentResolvedPlaybackUrl == "$base/stalker/play/00:1A:79:00:00:01/700121.ts" && vm.hasPlayed })
    }

    @Test
    fun aPortalsAllCategoryListsItsChannelsAndOnePreviewsInThePane() {
        val id = synced(portal)
        // The name column is filler, because row always reads two columns.
        val (allId, _) = row("SELECT categoryId, name FROM categories WHERE providerId = ? AND type = 'LIVE' AND name = 'All'", id)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
                val (channelId, channelUrl) = row("SELECT id, streamUrl FROM channels WHERE providerId = ? AND name = 'Harbour News'", id)
                vm.open(PlayerNavigationRequest(channelUrl, "Harbour News", channelId = channelId, providerId = id, contentType = "LIVE", categoryId = allId))
                // The list and categories load asynchronously after open, so both are awaited; the
                // All category opened here yields 12 channels.
                assertTrue(settleUntil { vm.currentChannelList.value.size == 12 && vm.availableCategories.value.isNotEmpty() })
                assertEquals(12, vm.availableCategories.value.first { it.id == allId }.count)
                // Taken from the same activity, so it shares that activity's ViewModelStore with
                // the player model above.
                val home = ViewModelProvider(activity)[HomeViewModel::class.java]
                home.previewChannel(vm.currentChannelList.value.first { it.id == channelId })
                assertTrue(settleUntil { home.isPreviewing(channelId) })
            }
        }
    }

    @Test
    fun aJellyfinFilmStreams() = withViewModel { vm ->
        val session = runBlocking { syncManager.jellyfinClient.authenticate(base, "demo", "demo123") } as Result.Success
        val id = synced(ProviderEntity(type = ProviderType.JELLYFIN, serverUrl = base, username = "demo", password = session.data.accessToken))
        val (movieId, movieUrl) = row("SELECT id, streamUrl FROM movies WHERE providerId = ? AND name = 'Northern Lines'", id)
        vm.open(PlayerNavigationRequest(movieUrl, "Northern Lines", channelId = movieId, providerId = id, contentType = "MOVIE"))
        // Only READY counts here, unlike hasPlayed, which also accepts ENDED.
        assertTrue(settleUntil { vm.playerEngine.playbackState.value == PlaybackState.READY })
    }

    @Test
    fun aProgrammeThatEndedAnHourAgoPlaysFromTheArchiveAndOneWithoutArchiveIsRefused() = withViewModel { vm ->
        val panel = synced(xtream)
        vm.open(archive(panel, "Harbour News"))
        // archive asks for a window from 90 to 60 minutes ago, a 30-minute span, which is the same
        // number the expected timeshift path carries after the credentials.
        assertTrue(settleUntil { vm.currentStreamUrl.startsWith("$base/timeshift/demo/demo123/30/") && vm.hasPlayed })
        // The shown title is the request's epgProgramTitle rather than the channel name.
        assertEquals("Harbour News: Headlines", vm.title.value)
        val id = synced(portal)
        vm.open(archive(id, "Harbour News"))
        // For the portal, catch-up is the channel's portal play URL with a utc query instead of a
        // timeshift path.
        assertTrue(settleUntil { vm.currentStreamUrl.startsWith("$base/stalker/play/00:1A:79:00:00:01/101.ts?utc=") && vm.hasPlayed })
        vm.open(archive(panel, "Metro 24"))
        // Metro 24 on the panel gets a visible notice instead of playback; the message names the
        // channel and the programme title set by archive.
        assertTrue(settleUntil { vm.notice.value.isVisible })
        assertEquals("Catch-up of Metro 24: Headlines is not offered by this provider", vm.notice.value.message)
    }

    @Test
    fun aGuideProgrammeOpenedByThePlayerRoutePlaysFromTheArchive() {
        val panel = synced(xtream)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var vm: PlayerViewModel
            scenario.onActivity { activity ->
                activity.setContent { PlayerRoute(archive(panel, "Harbour News"), onBack = {}) }
                vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
            }
            // The rule's clock composes the screen, which opens the request.
            compose.waitForIdle()
            assertTrue(settleUntil { vm.currentStreamUrl.startsWith("$base/timeshift/demo/demo123/30/") })
            assertEquals("Harbour News: Headlines", vm.title.value)
        }
    }

    @Test
    fun aPastProgrammeOfTheChannelsHistoryPlaysFromTheArchiveAndBackToLivePlaysTheChannel() = withViewModel { vm ->
        val panel = synced(xtream)
        val (channelId, url) = row("SELECT id, streamUrl FROM channels WHERE providerId = ? AND name = 'Harbour News'", panel)
        vm.open(PlayerNavigationRequest(url, "Harbour News", channelId = channelId, providerId = panel, contentType = "LIVE"))
        // Past programmes load only after the live channel is open, hence the wait before one is
        // chosen.
        assertTrue(settleUntil { vm.pastPrograms.value.isNotEmpty() })
        val program = vm.pastPrograms.value.last()
        vm.openArchiveProgram(program)
        assertTrue(settleUntil { vm.currentStreamUrl.startsWith("$base/timeshift/demo/demo123/") && vm.hasPlayed })
        assertEquals("Harbour News: ${program.title}", vm.title.value)
        // Back to live must restore exactly the stored channel URL and drop the programme from the
        // title.
        vm.returnToLive()
        assertTrue(settleUntil { vm.currentStreamUrl == url && vm.hasPlayed })
        assertEquals("Harbour News", vm.title.value)
    }

    @Test
    fun aChannelUploadedTwiceOffersBothSourcesAndTheChosenOnePlaysAndStays() = withViewModel { vm ->
        val panel = synced(xtream)
        val (channelId, url) = row("SELECT id, streamUrl FROM channels WHERE providerId = ? AND name = 'Metro 24'", panel)
        // Name is selected only so that row can read its two columns.
        val (hdId, _) = row("SELECT id, name FROM channels WHERE providerId = ? AND name = 'Metro 24 HD'", panel)
        vm.open(PlayerNavigationRequest(url, "Metro 24", channelId = channelId, providerId = panel, contentType = "LIVE"))
        // Opening the plain channel exposes both rows as variants of one flow, ordered plain then
        // HD.
        assertTrue(settleUntil { vm.currentChannelFlow.value?.variants?.map { it.rawChannelId } == listOf(channelId, hdId) })
        vm.selectLiveVariant(hdId)
        assertTrue(settleUntil { vm.currentChannelFlow.value?.id == hdId && vm.hasPlayed })
        // After the switch, the list has one Metro 24 entry, and it carries the HD row's id, so
        // the choice sticks in the list as well as in the current flow.
        assertEquals(listOf(hdId), vm.currentChannelList.value.filter { it.name == "Metro 24" }.map { it.id })
    }

    private val xtream = ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "demo123")

    /**
     * Builds a LIVE request for the named channel with a programme that started 90 and ended 60
     * minutes before the wall-clock time of the call. For example, a call at 10:00 gives 08:30 to
     * 09:00. The programme is titled "<name>: Headlines".
     */
    private fun archive(providerId: Long, name: String): PlayerNavigationRequest {
        val now = System.currentTimeMillis()
        val (channelId, url) = row("SELECT id, streamUrl FROM channels WHERE providerId = ? AND name = ?", providerId, name)
        return PlayerNavigationRequest(url, name, channelId = channelId, providerId = providerId, contentType = "LIVE",
            startTime = now - 90 * 60_000L, endTime = now - 60 * 60_000L, epgProgramTitle = "$name: Headlines")
    }

    /**
     * Inserts the provider, syncs it inline, fails unless the sync succeeds, and returns the new
     * id that later queries pass as providerId.
     */
    private fun synced(provider: ProviderEntity): Long = runBlocking {
        val id = syncManager.providerDao.insert(provider)
        assertTrue(syncManager.syncProvider(id) is Result.Success)
        id
    }

    /**
     * Waits for the database to be ready, runs the SQL with positional args, and returns column 0
     * as Long and column 1 as String from the first row only. A query with no rows fails with the
     * SQL as its message.
     */
    private fun row(sql: String, vararg args: Any): Pair<Long, String> = runBlocking {
        app.databaseStartupCoordinator.awaitReady().openHelper.readableDatabase.query(sql, args)
            .use { assertTrue(sql, it.moveToFirst()); it.getLong(0) to it.getString(1) }
    }

    /**
     * Runs block on the main thread with the activity's PlayerViewModel; the scenario closes when
     * block returns, so all waiting must happen inside it.
     */
    private fun withViewModel(block: (PlayerViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity -> block(ViewModelProvider(activity)[PlayerViewModel::class.java]) }
        }
    }

    /**
     * ENDED also counts, so a stream that has already finished still passes.
     */
    private val PlayerViewModel.hasPlayed get() = playerEngine.playbackState.value.let { it == PlaybackState.READY || it == PlaybackState.ENDED }

    /**
     * Runs up to 300 rounds of check, 20 ms real sleep and a 50 ms advance of the paused main
     * looper. That is about 6 s of sleep and 15 s of looper time. The sleep lets network threads
     * progress, and the advance runs posted work. Returns false when the budget runs out, so
     * callers assert on it.
     */
    private fun settleUntil(condition: () -> Boolean): Boolean {
        repeat(300) {
            if (condition()) return true
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        }
        return false
    }

    companion object {
        /**
         * One server process serves every test in the class; base stays empty until startStandIn
         * sets it.
         */
        private lateinit var server: Process
        private var base = ""

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            // Binding port 0 gets a free port from the OS; the socket is released so the Python
            // server can bind that port.
            val port = ServerSocket(0).use { it.localPort }
            // stderr is merged into stdout and both are discarded, so the child's output never
            // fills an unread pipe.
            server = ProcessBuilder("python3", File("stubs/iptv-server/server.py").path, "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            base = "http://127.0.0.1:$port"
            // Retries a TCP connect every 100 ms until the server accepts, so no test starts
            // before it listens.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(100)
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() = server.destroy()
    }
}
