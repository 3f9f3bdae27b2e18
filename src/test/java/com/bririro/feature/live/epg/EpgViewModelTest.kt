/*
 * Tests the live TV guide's view model under Robolectric, against an in-memory Room database and
 * the real repositories, managers and Media3 player. Each test seeds a provider, channels and
 * programmes, builds the view model with viewModel(), and polls uiState through awaitState until
 * the expected state appears. The tests cover the guide window arithmetic, which programmes are
 * listed, reminders, recording conflicts, the provider's EPG time shift, paging through a large
 * category, and the preview engine handoff. The handoff manager is a field shared by the view
 * model and the test, so the test can act as the fullscreen player taking the engine and giving it
 * back.
 */
package com.bririro.feature.live.epg

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.epg.EpgResolutionEngine
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.TransactionRunner
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertChannel
import com.bririro.data.local.insertProvider
import com.bririro.data.manager.ParentalControlManagerImpl
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.data.manager.reminder.ProgramReminderManagerImpl
import com.bririro.data.parser.XmltvParser
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ChannelRepositoryImpl
import com.bririro.data.repository.EpgRepositoryImpl
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.domain.model.RecordingRecurrence
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import com.bririro.app.live.AppLivePreviewHandoffAdapter
import com.bririro.app.live.AppLivePreviewStreamPreparer
import com.bririro.app.live.LivePreviewStreamPreparationDelegate
import com.bririro.data.provider.ProviderCapabilityResolver
import com.bririro.data.provider.ProviderConfigurationCodec
import com.bririro.data.provider.RoomProviderSnapshotRepository
import com.bririro.data.repository.FavoriteRepositoryImpl
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.ResolvedPlayback
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.player.Media3PlayerEngine
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the Android framework, the application context and a main looper that the
 * tests drive by hand.
 */
@RunWith(RobolectricTestRunner::class)
class EpgViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit creates a new instance for each test, so every test starts with its own empty
     * in-memory database, which tearDown closes.
     */
    private val db: BririRoDatabase = inMemoryDatabase()

    @After
    fun tearDown() = db.close()

    @Test
    fun theWindowStartsAtTheHalfHourSlotOfTheAnchorAndSpansThreeHours() {
        // 1_800_000_000_000 is an exact multiple of 1_800_000 (half an hour), so the anchor is 17
        // minutes into a slot and the window should run from 1_800_000_000_000 to three hours
        // after it.
        val anchor = 1_800_000_000_000L + 17 * 60_000L
        val (start, end) = EpgViewModel.guideWindow(anchor)
        assertEquals(0L, start % 1_800_000L)
        assertEquals(true, start <= anchor && anchor < start + 1_800_000L)
        assertEquals(3 * 3_600_000L, end - start)
    }

    @Test
    fun showsTheProgrammesAroundNowSetsAReminderAndAClashingWeeklyRecordingPrompts() {
        // Programmes are placed relative to the real clock: Morning is on air until 10 minutes
        // from now, Noon follows for an hour, and Tomorrow starts 24 hours ahead.
        val now = System.currentTimeMillis()
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 0, name = "Harbour News", categoryId = 1))
        // The entity is built without an EPG id, so this raw update gives the only channel the id
        // "harbour", which matches the programme rows' channelId.
        db.openHelper.writableDatabase.execSQL("UPDATE channels SET epgChannelId = 'harbour'")
        runBlocking {
            db.programDao().insertAll(
                listOf(
                    ProgramEntity(channelId = "harbour", providerId = providerId, title = "Morning", startTime = now - 3_600_000L, endTime = now + 600_000L),
                    ProgramEntity(channelId = "harbour", providerId = providerId, title = "Noon", startTime = now + 600_000L, endTime = now + 4_200_000L),
                    ProgramEntity(channelId = "harbour", providerId = providerId, title = "Tomorrow", startTime = now + 86_400_000L, endTime = now + 90_000_000L)
                )
            )
        }
        val viewModel = viewModel()

        val guide = awaitState(viewModel.uiState) { it.channels.isNotEmpty() }
        val channel = guide.channels.single()
        // Only Morning and Noon are expected, in start order; Tomorrow, a day away, must not
        // appear in the guide.
        assertEquals(listOf("Morning", "Noon"), guide.programsByChannel["harbour"]?.map { it.title })

        val noon = guide.programsByChannel.getValue("harbour")[1]
        // Noon is in the future, so a reminder can be scheduled; the next line waits until the
        // state reports it.
        viewModel.toggleProgramReminder(channel, noon)
        awaitState(viewModel.uiState) { it.selectedProgramReminderScheduled }

        viewModel.scheduleRecording(channel, noon, RecordingRecurrence.WEEKLY)
        awaitState(viewModel.uiState) { it.statusMessage == "Recording scheduled: Noon" }
        // A one-off recording of the same programme overlaps the weekly schedule just saved, so it
        // should produce conflictInfo rather than a second schedule.
        viewModel.scheduleRecording(channel, noon, RecordingRecurrence.NONE)
        val conflict = awaitState(viewModel.uiState) { it.conflictInfo != null }.conflictInfo
        assertNotNull(conflict)
        assertEquals(RecordingRecurrence.WEEKLY, conflict!!.conflictingRecordings.single().recurrence)
    }

    @Test
    fun theProvidersEpgTimeShiftMovesTheGuidesProgrammes() {
        val now = System.currentTimeMillis()
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        // No EPG id is set here, and the programme is keyed by the stream id "5", which is the key
        // the guide is expected to use for this channel.
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 5, name = "Harbour News", categoryId = 1))
        runBlocking {
            db.programDao().insertAll(listOf(ProgramEntity(channelId = "5", providerId = providerId, title = "Late", startTime = now - 600_000L, endTime = now + 600_000L)))
        }
        val viewModel = viewModel()
        awaitState(viewModel.uiState) { it.programsByChannel["5"]?.singleOrNull()?.startTime == now - 600_000L }

        // A second PreferencesRepository on the same context writes the shift, and the running
        // view model must react without being rebuilt. 60 minutes is 3_600_000 ms, so a start of
        // now - 600_000 becomes now + 3_000_000 and an end of now + 600_000 becomes now +
        // 4_200_000.
        runBlocking { PreferencesRepository(context, PreferencesCorruptionRecovery(context)).setEpgTimeShiftMinutes(providerId, 60) }
        val shifted = awaitState(viewModel.uiState) { it.programsByChannel["5"]?.singleOrNull()?.startTime == now + 3_000_000L }
        assertEquals(now + 4_200_000L, shifted.programsByChannel.getValue("5").single().endTime)
    }

    @Test
    fun theGuidePagesThroughTheCategoryAPageAtATime() {
        // 130 channels in one category. The test expects pages of 60, giving 60, then 120, then
        // the remaining 10 for a total of 130.
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        (1..130).forEach { number ->
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = number.toLong(), name = "Channel %03d".format(number), categoryId = 1))
        }
        val viewModel = viewModel()

        assertEquals(60, awaitState(viewModel.uiState) { it.channels.isNotEmpty() }.channels.size)
        assertTrue(viewModel.uiState.value.hasMoreChannels)
        viewModel.requestMoreChannels()
        awaitState(viewModel.uiState) { it.channels.size == 120 }
        viewModel.requestMoreChannels()
        val last = awaitState(viewModel.uiState) { it.channels.size == 130 }
        assertFalse(last.hasMoreChannels)
        // The names are sorted before comparing, so this checks only that every channel arrived
        // once, not the order of the rows.
        assertEquals((1..130).map { "Channel %03d".format(it) }, last.channels.map { it.name }.sorted())
    }

    @Test
    fun thePreviewGoesFullscreenAndBackOnTheSameEngine() {
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        // A loopback stream URL is enough here, because the test checks engine ownership, not
        // playback.
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 7, name = "Harbour News", categoryId = 1, streamUrl = "http://127.0.0.1:9/live/7.ts"))
        val viewModel = viewModel()
        val channel = awaitState(viewModel.uiState) { it.channels.isNotEmpty() }.channels.single()

        viewModel.previewChannel(channel)
        val engine = awaitState(viewModel.uiState) { it.previewEngine != null }.previewEngine
        assertTrue(viewModel.isPreviewing(channel.id))
        // Starting the handoff should remove the engine from the guide's state and leave that same
        // engine with the handoff manager for the channel and provider.
        assertTrue(viewModel.beginPreviewHandoff(channel))
        assertEquals(null, viewModel.uiState.value.previewEngine)
        assertSame(engine, handoff.take(channel.id, providerId)?.engine)

        // The player closes on the same channel: the guide's pane has its engine back.
        assertTrue(handoff.returnFromFullscreen(engine!!, channel.id))
        assertSame(engine, awaitState(viewModel.uiState) { it.previewEngine != null }.previewEngine)
        viewModel.clearPreview()
        // After clearPreview the guide no longer wants its engine back, so the return is refused.
        assertFalse(handoff.returnFromFullscreen(engine, channel.id))
    }

    /**
     * One manager per test instance, used both by the view model's adapter and by the test, which
     * plays the fullscreen side through take and returnFromFullscreen.
     */
    private val handoff = LivePreviewHandoffManager()

    /**
     * Builds the view model on this test's database. The capability resolver's lambda returns
     * null, the stream preparer returns its input unchanged as a success, and the playback
     * resolver stub resolves nothing and treats no URL as internal.
     */
    private fun viewModel(): EpgViewModel {
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        // The EPG resolution engine and the EPG repository read the same DAOs, so rows written in
        // a test are visible through both paths.
        val engine = EpgResolutionEngine(
            db.channelDao(), db.channelEpgMappingDao(), db.epgProgrammeDao(), db.programDao(), db.providerSnapshotDao(),
            db.epgChannelDao(), db.providerEpgSourceDao(), TransactionRunner(db)
        )
        val gson = Gson()
        val snapshots = RoomProviderSnapshotRepository(
            db.providerDao(), db.providerSnapshotDao(), db.stalkerPortalStateDao(), ProviderConfigurationCodec(gson, CredentialCrypto(context)), gson
        )
        return EpgViewModel(
            context,
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences),
            EpgRepositoryImpl(OkHttpClient(), XmltvParser(), db.programDao(), db.channelDao(), TransactionRunner(db), engine),
            FavoriteRepositoryImpl(db.favoriteDao(), db.virtualGroupDao()),
            preferences,
            ParentalControlManagerImpl(),
            ProgramReminderManagerImpl(context),
            RecordingManagerImpl(context, db.recordingScheduleDao()),
            ProviderCapabilityResolver(snapshots) { null },
            { Media3PlayerEngine(context) },
            AppLivePreviewStreamPreparer(LivePreviewStreamPreparationDelegate { Result.success(it) }),
            AppLivePreviewHandoffAdapter(handoff),
            object : PlayerPlaybackResolver {
                override suspend fun resolveAndCommitMetadata(rawUrl: String, providerId: Long?, streamId: Long?, contentType: ContentType, containerExtension: String?) =
                    Result.success<ResolvedPlayback?>(null)
                override fun isInternalStreamUrl(url: String) = false
            }
        )
    }

    /**
     * Each pass idles the main looper so that work posted there runs, then reads the current
     * value. A match is returned at once. Otherwise, after 5 s check throws an
     * IllegalStateException that shows the last state, and a 10 ms sleep between passes gives
     * background database work time to finish.
     */
    private fun awaitState(state: StateFlow<EpgUiState>, predicate: (EpgUiState) -> Boolean): EpgUiState {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
