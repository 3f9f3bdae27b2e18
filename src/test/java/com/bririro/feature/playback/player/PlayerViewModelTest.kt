/*
 * Runs PlayerViewModel end to end under Robolectric. Each test launches MainActivity, takes that
 * activity's view model and plays WAV streams that a JDK HttpServer serves on the loopback,
 * against the app's own database. setUp inserts an active M3U provider, three numbered channels in
 * category 1 and two programmes for channel One. With those rows, zapping, numeric input,
 * now/next, history, recording, casting and engine settings can all be driven through the view
 * model. Waiting works by sleeping and advancing the main looper in small rounds until a condition
 * holds.
 */
package com.bririro.feature.playback.player

import android.content.Context
import android.net.Uri
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.media.MediaRouter
import android.media.tv.TvContract
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.app.playback.MainActivityPlaybackPlatformHost
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.insertChannel
import com.bririro.data.manager.recording.RecordingForegroundService
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.RecordingStatus
import com.bririro.domain.model.Season
import com.bririro.domain.model.Series
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.domain.model.ProviderType
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.feature.playback.preview.PreviewHandoffSource
import com.bririro.player.Media3PlayerEngine
import com.bririro.player.PlaybackState
import com.bririro.player.TrackType
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionParameters
import androidx.datastore.preferences.core.edit
import com.bririro.domain.model.AudioOutputPreference
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.player.PlayerRenderSurfaceType
import kotlinx.coroutines.flow.first
import com.bririro.standin.tv.StandInTvProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The player's view model over the app's graph and the real Media3 engine, playing a stream this
 * test serves on the loopback.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    /**
     * No content is set by the rule itself; the picture-in-picture test sets it through
     * MainActivity and uses the rule's waitForIdle.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var server: HttpServer
    private var providerId = 0L
    /**
     * Appended from the server's handler threads, hence a thread-safe list; each entry pairs a
     * request path with its User-Agent header, or null when the header is absent.
     */
    private val userAgents = CopyOnWriteArrayList<Pair<String, String?>>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, and url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            userAgents += exchange.requestURI.path to exchange.requestHeaders.getFirst("User-Agent")
            if (exchange.requestURI.path.startsWith("/refused")) {
                // A length of -1 sends no body, so the player gets a bare 403, which the
                // refused-stream test expects to surface as an AUTH notice.
                exchange.sendResponseHeaders(403, -1)
            } else {
                // Every other path, including subtitle and playlist paths, gets the same 20-second
                // silent WAV of 44 + 320000 = 320044 bytes.
                val body = wav(seconds = 20)
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        // A stream still being sent must not hold up another request (the translation endpoint's).
        server.executor = Executors.newCachedThreadPool()
        server.start()
        // The database comes from the application's startup coordinator, so the view models built
        // later through MainActivity read these same rows.
        val db = runBlocking { ApplicationProvider.getApplicationContext<BririRoApp>().databaseStartupCoordinator.awaitReady() }
        providerId = runBlocking {
            db.providerDao().insert(ProviderEntity(name = "Home", type = ProviderType.M3U, serverUrl = url("/list.m3u"), isActive = true))
        }
        // Channel numbers equal stream ids, and each channel streams from /live/<number>.wav.
        listOf("One" to 1, "Two" to 2, "Three" to 3).forEach { (name, number) ->
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = number.toLong(), name = name, streamUrl = url("/live/$number.wav"), number = number, categoryId = 1L))
        }
        // epgChannelId is set in SQL to the lowercase name, so channel One links to the programmes
        // stored under channelId "one".
        db.openHelper.writableDatabase.execSQL("UPDATE channels SET epgChannelId = lower(name)")
        val now = System.currentTimeMillis()
        runBlocking {
            // Morning News runs from ten minutes ago (600_000 ms) to ten minutes ahead, and
            // Weather follows it, so One has both a current and a next programme.
            db.programDao().insertAll(listOf(
                ProgramEntity(channelId = "one", providerId = providerId, title = "Morning News", startTime = now - 600_000, endTime = now + 600_000),
                ProgramEntity(channelId = "one", providerId = providerId, title = "Weather", startTime = now + 600_000, endTime = now + 1_200_000)
            ))
        }
    }

    /**
     * stop(0) closes the server without waiting for open exchanges to finish.
     */
    @After
    fun tearDown() = server.stop(0)

    @Test
    fun aLiveChannelPlaysAndZapsThroughItsCategory() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        assertTrue(settleUntil { vm.hasPlayed })
        assertEquals("One", vm.title.value)
        // Now/next fills in separately from playback, so it is awaited before the equality check.
        settleUntil { vm.nowNext.value.nextTitle != null }
        assertEquals(PlayerNowNext("Morning News", "Weather"), vm.nowNext.value)
        // Going back from One, the first channel, wraps round to Three, the last of the three.
        vm.playPrevious()
        settleUntil { vm.title.value == "Three" && vm.hasPlayed }
        assertEquals("Three", vm.title.value)
        // Digit 2 matches channel number 2, so committing it plays Two.
        vm.inputNumericChannelDigit(2)
        vm.commitNumericChannelInput()
        settleUntil { vm.title.value == "Two" }
        assertEquals("Two", vm.title.value)
        // The channel before Two was Three, so zapping to the last channel returns there.
        vm.zapToLastChannel()
        settleUntil { vm.title.value == "Three" }
        assertEquals("Three", vm.title.value)
    }

    @Test
    fun aChannelSyncedIntoTheCategoryWhilePlayingIsInTheZapList() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        // The list is awaited at its full size of three first, so the insertion below shows up as
        // a change.
        assertTrue(settleUntil { vm.hasPlayed && vm.currentChannelList.value.size == 3 })
        val db = runBlocking { app().databaseStartupCoordinator.awaitReady() }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 4L, name = "Four", streamUrl = url("/live/4.wav"), number = 4, categoryId = 1L))
        // Asks Room's invalidation tracker to check for changed tables now, so observers of the
        // channel list re-query and see Four.
        db.invalidationTracker.refreshAsync()
        assertTrue(settleUntil { vm.currentChannelList.value.map { it.name } == listOf("One", "Two", "Three", "Four") })
        // From One, previous now wraps to Four, the new last channel.
        vm.playPrevious()
        assertTrue(settleUntil { vm.title.value == "Four" })
    }

    @Test
    fun aMovieOffersToResumeWhereItWasLeftAndCountsAsWatchedOncePlayedToItsEnd() = withViewModel { vm ->
        val movie = PlayerNavigationRequest(url("/movie/9.wav"), "Film", channelId = 9, providerId = providerId, contentType = "MOVIE")
        vm.open(movie)
        settleUntil { vm.hasPlayed }
        // Seeks to 12 s of the 20 s file, so backgrounding saves a position part way through.
        vm.playerEngine.seekTo(12_000)
        settleUntil { vm.playerEngine.currentPosition.value >= 12_000 }
        vm.onAppBackgrounded()
        // Ten rounds give the save about 200 ms of real time and 500 ms of looper time before the
        // movie is reopened.
        settle(10)
        vm.open(movie)
        settleUntil { vm.resumePrompt.value.show }
        assertTrue(vm.resumePrompt.value.show)
        assertTrue(vm.resumePrompt.value.positionMs >= 12_000)
        vm.onResumePromptAnswered(resume = true)
        // 19_900 ms is 100 ms before the end of the 20-second file, so playback reaches ENDED
        // almost at once.
        vm.playerEngine.seekTo(19_900)
        settleUntil { vm.playerEngine.playbackState.value == PlaybackState.ENDED }
        vm.onAppBackgrounded()
        val history = app().databaseStartupCoordinator.let { runBlocking { it.awaitReady() } }.playbackHistoryDao()
        // The final backgrounding stores the finished movie, and its history row must read
        // COMPLETED_AUTO.
        assertTrue(settleUntil { runBlocking { history.get(providerId, ContentType.MOVIE, 9) }?.watchedStatus == PlaybackWatchedStatus.COMPLETED_AUTO })
    }

    @Test
    fun aMovieLeftPartWayIsInTheLaunchersWatchNextRow() {
        // The leanback feature plus a content provider registered under TvContract's authority
        // give the app a watch-next table to write to, served by StandInTvProvider.
        shadowOf(app().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app().packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = TvContract.AUTHORITY
            packageName = "com.android.providers.tv"
            name = StandInTvProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.tv" }
        })
        Robolectric.setupContentProvider(StandInTvProvider::class.java, TvContract.AUTHORITY)
        // Queries every watch-next title on each call, so settleUntil sees rows as soon as they
        // are written.
        val watchNext = {
            app().contentResolver.query(TvContract.WatchNextPrograms.CONTENT_URI, arrayOf(TvContract.WatchNextPrograms.COLUMN_TITLE), null, null, null)!!
                .use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }
        }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/movie/9.wav"), "Film", channelId = 9, providerId = providerId, contentType = "MOVIE"))
            settleUntil { vm.hasPlayed }
            vm.playerEngine.seekTo(12_000)
            settleUntil { vm.playerEngine.currentPosition.value >= 12_000 }
            vm.onAppBackgrounded()
            // Only Film is expected, written after backgrounding part way through.
            assertTrue(settleUntil { watchNext() == listOf("Film") })
        }
    }

    @Test
    fun aRefusedStreamShowsARecoveryNotice() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/refused/1.ts"), "One", channelId = 1, providerId = providerId, contentType = "LIVE"))
        settleUntil { vm.notice.value.isVisible }
        assertEquals(PlayerRecoveryType.AUTH, vm.notice.value.recoveryType)
        assertTrue(PlayerNoticeAction.RETRY in vm.notice.value.actions)
    }

    @Test
    fun recordNowWritesTheStreamToAFileThatPlaysBack() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        settleUntil { vm.hasPlayed && vm.currentChannelFlow.value != null }
        // Robolectric only records a started service's intent, so the test builds
        // RecordingForegroundService itself and passes it the captured intent with flags 0 and
        // start id 1.
        vm.startManualRecording()
        settleUntil { shadowOf(app()).peekNextStartedService() != null }
        val capture = shadowOf(app()).nextStartedService
        Robolectric.buildService(RecordingForegroundService::class.java, capture).create().get().onStartCommand(capture, 0, 1)
        settleUntil { vm.currentChannelRecording.value?.status == RecordingStatus.COMPLETED }
        val recording = vm.currentChannelRecording.value!!
        // The recording holds the whole WAV response, so its file length equals the 320044 bytes
        // the server sent.
        assertEquals(wav(seconds = 20).size.toLong(), File(recording.outputPath!!).length())
        vm.watchCurrentRecording()
        // Playing the recording switches the stream to a file: URL.
        assertTrue(settleUntil { vm.hasPlayed && vm.currentStreamUrl.startsWith("file:") })

        // A channel picked from the list after the recording plays as live TV again.
        vm.zapToChannel(vm.currentChannelList.value.first { it.name == "Two" })
        assertTrue(settleUntil { vm.hasPlayed && vm.title.value == "Two" })
        // The content type is checked as well as the title, because the previous stream was a
        // local file.
        assertEquals(ContentType.LIVE, vm.currentContentType)
    }

    @Test
    fun anEpisodeEndsIntoTheNextOne() = withViewModel { vm ->
        val episodes = listOf(1 to "Pilot", 2 to "Second").map { (number, title) ->
            Episode(id = number.toLong(), episodeId = 10L + number, seriesId = 5, providerId = providerId, title = title,
                seasonNumber = 1, episodeNumber = number, streamUrl = url("/series/${10 + number}.wav"))
        }
        // channelId 11 is the first episode's episodeId, 10 + 1.
        vm.open(PlayerNavigationRequest(episodes[0].streamUrl, "Show · S1E1 Pilot", channelId = 11, providerId = providerId, contentType = "SERIES_EPISODE"))
        // The series and current episode are set straight on the view model's flows after open,
        // giving the end of the episode a next one to find.
        vm.currentSeries.value = Series(id = 5, providerId = providerId, name = "Show", seasons = listOf(Season(1, episodes)))
        vm.currentEpisode.value = episodes[0]
        settleUntil { vm.hasPlayed }
        // Seeking 200 ms short of the end lets episode 1 finish soon, after which episode 2's URL
        // and title are expected.
        vm.playerEngine.seekTo(vm.playerEngine.duration.value - 200)
        assertTrue(settleUntil { vm.currentStreamUrl == episodes[1].streamUrl && vm.hasPlayed })
        assertEquals("Show · S1E2 Second", vm.title.value)
    }

    @Test
    fun castingThePlayingChannelSendsItsRequestToTheSelectedRouteAndWithoutOneOpensTheChooser() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        settleUntil { vm.hasPlayed }
        var chooserOpened = false
        // No route is selected yet, and the chooser callback has run by the time castCurrentMedia
        // returns.
        vm.castCurrentMedia { chooserOpened = true }
        assertTrue(chooserOpened)

        val router = app().getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
        val route = router.createUserRoute(router.createRouteCategory("Cast devices", false)).apply { setName("Living room") }
        // mSupportedTypes is set by reflection so that the user route also advertises live video.
        ReflectionHelpers.setField(route, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO or MediaRouter.ROUTE_TYPE_USER)
        router.addUserRoute(route)
        router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, route)
        // After the route is selected, the request for the playing channel is expected in the
        // route's tag, holding One's URL and title.
        settleUntil { route.tag != null }
        val request = route.tag as CastMediaRequest
        assertEquals(url("/live/1.wav") to "One", request.url to request.title)
    }

    @Test
    fun aFilmsControlsSeekAndPause() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/movie/9.wav"), "Film", channelId = 9, providerId = providerId, contentType = "MOVIE"))
        settleUntil { vm.hasPlayed }
        // Controls start hidden, so one toggle shows them.
        vm.toggleControls()
        assertTrue(vm.showControls.value)
        vm.seekTo(12_000)
        assertTrue(settleUntil { vm.playerEngine.currentPosition.value >= 12_000 })
        vm.pause()
        assertTrue(settleUntil { !vm.playerEngine.isPlaying.value })
    }

    @Test
    fun aChosenTrackIsAppliedByTheEngine() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        assertTrue(settleUntil { vm.availableAudioTracks.value.isNotEmpty() })
        vm.selectTrack(TrackType.AUDIO, vm.availableAudioTracks.value.first().id)
        vm.selectTrack(TrackType.TEXT, null)
        // The ExoPlayer is read directly. The chosen audio track becomes the only override, and a
        // null text track disables the text track type.
        val parameters = (vm.playerEngine as Media3PlayerEngine).exoPlayer!!.trackSelectionParameters
        assertEquals(listOf(C.TRACK_TYPE_AUDIO), parameters.overrides.values.map { it.type })
        assertTrue(C.TRACK_TYPE_TEXT in parameters.disabledTrackTypes)
    }

    @Test
    fun fromAllChannelsDigitsAndZappingReachEveryChannel() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = -1000000L))
        assertTrue(settleUntil { vm.currentChannelFlow.value?.number == 1 })
        vm.inputNumericChannelDigit(3)
        vm.commitNumericChannelInput()
        assertTrue(settleUntil { vm.title.value == "Three" })
        vm.playNext()
        // nowTitle confirms that One's programmes are attached again after the wrap.
        assertTrue(settleUntil { vm.title.value == "One" && vm.nowNext.value.nowTitle == "Morning News" })
    }

    @Test
    fun anAddedSubtitleKeepsTheStreamsUserAgentAndTheEarlierSubtitle() {
        val engine = Media3PlayerEngine(app())
        // This test uses a bare engine without a view model, with a custom User-Agent on the
        // stream.
        engine.prepare(StreamInfo(url = url("/movie/1.wav"), userAgent = "Lounge/1"))
        assertTrue(settleUntil { engine.playbackState.value == PlaybackState.READY })
        engine.addExternalSubtitle(Uri.parse(url("/en.vtt")), "en")
        // Adding a subtitle makes the engine request the movie again: at least twice after the
        // first subtitle and three times after the second.
        assertTrue(settleUntil { userAgents.count { it.first == "/movie/1.wav" } >= 2 })
        engine.addExternalSubtitle(Uri.parse(url("/de.vtt")), "de")
        assertTrue(settleUntil { userAgents.count { it.first == "/movie/1.wav" } >= 3 })
        // Every one of those movie requests carried the stream's own User-Agent.
        assertEquals(setOf("Lounge/1"), userAgents.filter { it.first == "/movie/1.wav" }.map { it.second }.toSet())
        // Both subtitle configurations stay on the media item, in the order they were added.
        assertEquals(listOf("en", "de"), engine.exoPlayer!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.map { it.language })
        engine.release()
    }

    @Test
    fun aChannelTakenOverFromThePreviewIsRecorded() {
        val engine = Media3PlayerEngine(app())
        val stream = url("/live/2.wav")
        withViewModel { vm ->
            val handoff = ReflectionHelpers.getField<LivePreviewHandoffManager>(vm.playerPreviewCoordinator, "handoffManager")
            // The engine is registered as a HOME preview of channel 2 and a fullscreen handoff is
            // begun, so opening the same stream can take over that engine.
            handoff.registerPreviewSession(2, providerId, StreamInfo(url = stream), engine, PreviewHandoffSource.HOME)
            assertTrue(handoff.beginFullscreenHandoff(2, engine))
            vm.open(PlayerNavigationRequest(stream, "Two", channelId = 2, providerId = providerId, contentType = "LIVE", categoryId = 1L))
            val history = runBlocking { app().databaseStartupCoordinator.awaitReady() }.playbackHistoryDao()
            // A history row for channel 2 shows that the taken-over playback was recorded.
            assertTrue(settleUntil { runBlocking { history.get(providerId, ContentType.LIVE, 2) } != null })
        }
    }

    @Test
    fun aRecordingStartedFromThePlayerKeepsItsProgrammesTitle() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        // The recording is started only once Morning News is the current programme, so its title
        // can be copied.
        settleUntil { vm.currentProgram.value?.title == "Morning News" }
        vm.startRecordingCurrentProgram()
        assertTrue(settleUntil { vm.currentChannelRecording.value != null })
        assertEquals("Morning News", vm.currentChannelRecording.value?.programTitle)
    }

    @Test
    fun thePlayersActionsLeaveForSettingsOrMainAndHideACategory() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        vm.openSettingsAndClose()
        assertEquals(PlayerExitTarget.SETTINGS, vm.exitTarget.value)
        // The SETTINGS exit is acknowledged before returnToMainAndClose sets MAIN.
        vm.onExitHandled()
        vm.returnToMainAndClose()
        assertEquals(PlayerExitTarget.MAIN, vm.exitTarget.value)
        vm.setProviderCategoryHidden(Category(1L, "News"))
        val preferences = PreferencesRepository(app(), PreferencesCorruptionRecovery(app()))
        // The hidden category is stored per provider for LIVE content.
        assertTrue(settleUntil { runBlocking { preferences.getHiddenCategoryIds(providerId, ContentType.LIVE).first() } == setOf(1L) })
    }

    @Test
    fun aLargerSubtitleSizeReachesTheEngine() {
        // The subtitle scale is stored before the activity starts, so the view model reads it when
        // the movie opens.
        runBlocking { PreferencesRepository(app(), PreferencesCorruptionRecovery(app())).setPlayerSubtitleTextScale(1.5f) }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/movie/9.wav"), "Film", channelId = 9, providerId = providerId, contentType = "MOVIE"))
            assertTrue(settleUntil { (vm.playerEngine as Media3PlayerEngine).subtitleStyle.value.textSize == 30f })
        }
    }

    @Test
    fun liveTranslationShowsTheEndpointsTextAsASubtitle() {
        // The /translate context is added to the running server and matches ahead of /, so
        // translation requests come here; the body is read and dropped, and the reply echoes the
        // query string.
        server.createContext("/translate") { exchange ->
            exchange.requestBody.readBytes()
            val body = """{"text":"Heard ${exchange.requestURI.query}","sourceLanguage":"en"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        PreferencesRepository(app(), PreferencesCorruptionRecovery(app())).let {
            // Translation is enabled and pointed at the loopback endpoint before the activity
            // starts.
            runBlocking { it.setPlayerLiveTranslationEnabled(true); it.setPlayerLiveTranslationEndpoint(url("/translate")) }
        }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
            assertTrue(settleUntil { vm.hasPlayed && vm.liveTranslationAvailable.value })
            val engine = vm.playerEngine as Media3PlayerEngine
            vm.toggleLiveTranslation()
            // Toggling translation installs an audio tap on the engine.
            assertTrue(settleUntil { engine.liveAudioTap != null })
            // The test's channel is a short file that the engine may have played through already, untapped: it plays
            // again from the start, tapped. ExoPlayer skips a seek to the position it reads (which may still be 0), so
            // it seeks twice.
            engine.seekTo(1)
            engine.seekTo(0)
            settleUntil { engine.subtitleText.value != null || vm.notice.value.isVisible }
            // The query built from the WAV's format, 8000 Hz mono, comes back in the text. If a
            // notice appears instead, its message is compared, so a failure shows the notice's
            // text.
            assertEquals("Heard sampleRate=8000&channels=1", engine.subtitleText.value ?: vm.notice.value.message)
        }
    }

    @Test
    fun aChannelsOwnAudioVideoOffsetReachesTheEngine() {
        // An offset of 300 ms is stored for channel 1 before it is opened.
        runBlocking { PreferencesRepository(app(), PreferencesCorruptionRecovery(app())).setAudioVideoOffsetForChannel(1, 300) }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
            assertTrue(settleUntil { vm.playerEngine.audioVideoOffsetMs.value == 300 })
        }
    }

    @Test
    fun settingsEnginePreferencesAndTheSpeedTestsHeightReachTheEngine() {
        val preferences = PreferencesRepository(app(), PreferencesCorruptionRecovery(app()))
        runBlocking {
            // The Wi-Fi height goes through its setter, while surface mode and audio output are
            // written into DataStore by key name.
            preferences.setPlayerWifiMaxVideoHeight(720)
            preferences.getDataStore(app()).edit {
                it[PreferencesRepository.PreferencesKeys.PLAYER_SURFACE_MODE] = PlayerSurfaceMode.TEXTURE_VIEW.name
                it[PreferencesRepository.PreferencesKeys.PLAYER_AUDIO_OUTPUT_PREFERENCE] = AudioOutputPreference.PREFER_PASSTHROUGH.name
            }
        }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
            val engine = vm.playerEngine as Media3PlayerEngine
            assertTrue(settleUntil { vm.hasPlayed && engine.exoPlayer!!.trackSelectionParameters.maxVideoHeight == 720 })
            val parameters = engine.exoPlayer!!.trackSelectionParameters
            // PREFER_PASSTHROUGH shows up in the engine as audio offload enabled.
            assertEquals(TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_ENABLED, parameters.audioOffloadPreferences.audioOffloadMode)
            assertEquals(PlayerRenderSurfaceType.TEXTURE_VIEW, engine.renderSurfaceType.value)
            // The compatibility memory switched off forgets the decoders learned as failing.
            engine.knownBadDecoderNames = setOf("c2.failing.decoder")
            // Turning compatibility memory off while playing must empty the engine's known-bad
            // decoder set.
            runBlocking { preferences.setPlayerCompatibilityMemoryEnabled(false) }
            assertTrue(settleUntil { engine.knownBadDecoderNames.isEmpty() })
        }
    }

    @Test
    fun muteIsKeptForTheNextChannelAndTheNextPlayer() = withViewModel { vm ->
        vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
        assertTrue(settleUntil { vm.hasPlayed })
        // Mute is toggled once playback is ready, then zapping checks that the engine stays muted
        // and that the preference was stored.
        vm.toggleMute()
        assertTrue(settleUntil { vm.playerEngine.isMuted.value })
        vm.playNext()
        assertTrue(settleUntil { vm.title.value == "Two" && vm.hasPlayed })
        assertTrue(vm.playerEngine.isMuted.value)
        assertTrue(runBlocking { PreferencesRepository(app(), PreferencesCorruptionRecovery(app())).playerMuted.first() })
    }

    @Test
    fun theAudioVideoOffsetSetInThePlayerIsKeptForTheChannelAndAppliedByTheEngine() {
        val preferences = PreferencesRepository(app(), PreferencesCorruptionRecovery(app()))
        // Audio/video sync is enabled before the activity starts.
        runBlocking { preferences.setPlayerAudioVideoSyncEnabled(true) }
        withViewModel { vm ->
            vm.open(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L))
            assertTrue(settleUntil { vm.hasPlayed && vm.audioVideoSyncEnabled.value && vm.currentChannelFlow.value != null })
            // Previewing applies 150 ms to the engine, and keeping it stores the value for channel
            // 1.
            vm.previewAudioVideoOffset(150)
            assertTrue(settleUntil { vm.playerEngine.audioVideoOffsetMs.value == 150 })
            vm.keepAudioVideoOffsetForChannel(150)
            assertTrue(settleUntil { runBlocking { preferences.observeAudioVideoOffsetForChannel(1).first() } == 150 })
            // The engine reports its audio/video sync sink as active once the offset is applied.
            assertTrue((vm.playerEngine as Media3PlayerEngine).audioVideoSyncSinkActive)
        }
    }

    @Test
    fun theInfoBarsPictureInPictureEntersIt() {
        // PlayerRoute is set as the activity's content, and vm is fetched from the same activity's
        // ViewModelProvider so the test can poll playback.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var vm: PlayerViewModel
            scenario.onActivity { activity ->
                activity.setContent {
                    PlayerRoute(PlayerNavigationRequest(url("/live/1.wav"), "One", channelId = 1, providerId = providerId, contentType = "LIVE", categoryId = 1L), onBack = {})
                }
                vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
            }
            // The rule's clock composes the screen, which opens the request.
            compose.waitForIdle()
            assertTrue(settleUntil { vm.hasPlayed })
            vm.openChannelInfoOverlay()
            // The picture-in-picture button is clicked through its semantics action, with the
            // channel info overlay open.
            compose.onNodeWithText("Picture-in-picture").performSemanticsAction(SemanticsActions.OnClick)
            scenario.onActivity {
                assertTrue(it.isInPictureInPictureMode)
                // Back to full screen, the host's mode follows the window.
                val host = MainActivityPlaybackPlatformHost(it)
                // onPictureInPictureModeChanged(false) is called directly, and the host built on
                // this activity must then report false.
                it.onPictureInPictureModeChanged(false, it.resources.configuration)
                assertFalse(host.pictureInPictureMode.value)
            }
        }
    }

    private fun app() = ApplicationProvider.getApplicationContext<BririRoApp>()

    /**
     * Uses the port the server bound at setUp.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Every view model comes from a freshly launched MainActivity that is closed after the block,
     * using the app graph that setUp filled.
     */
    private fun withViewModel(block: (PlayerViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity -> block(ViewModelProvider(activity)[PlayerViewModel::class.java]) }
        }
    }

    /**
     * Each round sleeps 20 ms of real time for the engine and server threads, then advances the
     * main looper by 50 ms.
     */
    private fun settle(rounds: Int) = repeat(rounds) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }

    /** Ready, or already at the end: the short test streams may play through between two looks. */
    private val PlayerViewModel.hasPlayed get() = playerEngine.playbackState.value.let { it == PlaybackState.READY || it == PlaybackState.ENDED }

    /**
     * Allows up to 300 rounds, about 6 s of sleeping and 15 s of looper time. It returns false
     * rather than failing, so each caller decides whether to assert.
     */
    private fun settleUntil(condition: () -> Boolean): Boolean {
        repeat(300) {
            if (condition()) return true
            settle(1)
        }
        return false
    }

    /** A mono 16-bit PCM WAV file of silence. */
    private fun wav(seconds: Int, sampleRate: Int = 8000): ByteArray {
        // Two bytes per mono 16-bit sample: at 8000 Hz for 20 s that is 320000 bytes.
        val dataSize = sampleRate * 2 * seconds
        // The 44-byte header is written little-endian, as WAV requires, and the data bytes after
        // it stay zero from allocate, which gives the silence.
        return ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is the file length minus its first 8 bytes: the 36 header bytes that
            // follow plus the data.
            put("RIFF".toByteArray()); putInt(36 + dataSize); put("WAVE".toByteArray())
            // The fmt chunk is 16 bytes long and declares format 1 (PCM), one channel, the sample
            // rate and a byte rate of two bytes per sample.
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(sampleRate); putInt(sampleRate * 2)
            // Block align is 2 bytes, with 16 bits per sample.
            putShort(2); putShort(16)
            put("data".toByteArray()); putInt(dataSize)
        }.array()
    }
}
