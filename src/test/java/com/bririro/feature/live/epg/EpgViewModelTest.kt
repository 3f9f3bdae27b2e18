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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EpgViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val db: BririRoDatabase = inMemoryDatabase()

    @After
    fun tearDown() = db.close()

    @Test
    fun theWindowStartsAtTheHalfHourSlotOfTheAnchorAndSpansThreeHours() {
        val anchor = 1_800_000_000_000L + 17 * 60_000L
        val (start, end) = EpgViewModel.guideWindow(anchor)
        assertEquals(0L, start % 1_800_000L)
        assertEquals(true, start <= anchor && anchor < start + 1_800_000L)
        assertEquals(3 * 3_600_000L, end - start)
    }

    @Test
    fun showsTheProgrammesAroundNowSetsAReminderAndAClashingWeeklyRecordingPrompts() {
        val now = System.currentTimeMillis()
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 0, name = "Harbour News", categoryId = 1))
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
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        val engine = EpgResolutionEngine(
            db.channelDao(), db.channelEpgMappingDao(), db.epgProgrammeDao(), db.programDao(), db.providerSnapshotDao(),
            db.epgChannelDao(), db.providerEpgSourceDao(), TransactionRunner(db)
        )
        val viewModel = EpgViewModel(
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences),
            EpgRepositoryImpl(OkHttpClient(), XmltvParser(), db.programDao(), db.channelDao(), TransactionRunner(db), engine),
            preferences,
            ParentalControlManagerImpl(),
            ProgramReminderManagerImpl(context),
            RecordingManagerImpl(context)
        )

        val guide = awaitState(viewModel.uiState) { it.channels.isNotEmpty() }
        val channel = guide.channels.single()
        assertEquals(listOf("Morning", "Noon"), guide.programsByChannel[channel.id]?.map { it.title })

        val noon = guide.programsByChannel.getValue(channel.id)[1]
        viewModel.toggleProgramReminder(channel, noon)
        awaitState(viewModel.uiState) { it.selectedProgramReminderScheduled }

        viewModel.scheduleRecording(channel, noon, RecordingRecurrence.WEEKLY)
        awaitState(viewModel.uiState) { it.statusMessage == "Recording scheduled: Noon" }
        viewModel.scheduleRecording(channel, noon, RecordingRecurrence.NONE)
        val conflict = awaitState(viewModel.uiState) { it.conflictInfo != null }.conflictInfo
        assertNotNull(conflict)
        assertEquals(RecordingRecurrence.WEEKLY, conflict!!.conflictingRecordings.single().recurrence)
    }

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
