/*
 * Tests RecordingManagerImpl backed by an in-memory schedule DAO. First it goes through the
 * ScheduleRecording use case, which turns a guide programme into a recording, and then it calls
 * the manager directly. In the first test every call hits one manager in sequence, so each
 * conflict check sees the recordings accepted before it. The second test builds two managers over
 * one DAO to show that schedules and their status are read back from storage, not held only in
 * memory.
 */
package com.bririro.data.manager.recording

import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.RecordingStatus
import com.bririro.domain.model.Result
import com.bririro.domain.usecase.ScheduleRecording
import com.bririro.domain.usecase.ScheduleRecordingCommand
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingScheduleTest {
    @Test
    fun anAiringProgramRecordsFromNowToItsEndAndAnOverlappingOrEndedOneIsRefused() = runBlocking {
        val manager = RecordingManagerImpl(ApplicationProvider.getApplicationContext(), inMemoryDatabase().recordingScheduleDao())
        val schedule = ScheduleRecording(manager)
        val channel = Channel(id = 1, providerId = 1, name = "One", streamUrl = "http://127.0.0.1:9/1.ts")
        val now = System.currentTimeMillis()
        fun command(program: Program) =
            ScheduleRecordingCommand(ContentType.LIVE, 1, channel, channel.streamUrl, program, null, RecordingRecurrence.NONE)

        // The programme began ten minutes ago, so the recording starts at or after now rather than
        // at startTime, but it keeps the programme's end.
        val airing = Program(channelId = "one", title = "News", startTime = now - 600_000, endTime = now + 600_000)
        val item = (schedule(command(airing)) as Result.Success).data
        assertTrue(item.scheduledStartMs >= now)
        assertEquals(airing.endTime, item.scheduledEndMs)

        val later = Program(channelId = "one", title = "Film", startTime = now + 3_600_000, endTime = now + 7_200_000)
        // A programme an hour away keeps its own start time.
        assertEquals(later.startTime, (schedule(command(later)) as Result.Success).data.scheduledStartMs)

        // It runs from now + 5 to now + 15 minutes and overlaps the airing recording, which ends
        // at now + 10 minutes, so it is refused.
        val overlapping = Program(channelId = "one", title = "Sport", startTime = now + 300_000, endTime = now + 900_000)
        assertTrue((schedule(command(overlapping)) as Result.Error).message.contains("conflicts"))

        // A request kept past its programme's end, as the guide's conflict dialog keeps one, starts no capture.
        val ended = RecordingRequest(1, 1, "One", channel.streamUrl, now - 7_200_000, now - 3_600_000, programTitle = "Old")
        assertTrue((manager.scheduleRecording(ended) as Result.Error).message.contains("passed"))
        // Only the airing and later recordings were stored; the refused and ended requests added
        // nothing.
        assertEquals(2, manager.observeRecordingItems().first().size)
    }

    @Test
    fun theScheduleOutlivesARestartWithTheWindowAskedForAndItsStatus() = runBlocking {
        val dao = inMemoryDatabase().recordingScheduleDao()
        val now = System.currentTimeMillis()
        // Each request asks for a one-hour window, weekly recurrence and one minute of padding
        // before the start.
        fun request(title: String, startMs: Long) = RecordingRequest(
            providerId = 1, channelId = 1, channelName = "One", streamUrl = "http://127.0.0.1:9/1.ts",
            scheduledStartMs = startMs, scheduledEndMs = startMs + 3_600_000, programTitle = title,
            recurrence = RecordingRecurrence.WEEKLY, paddingBeforeMs = 60_000
        )
        val before = RecordingManagerImpl(ApplicationProvider.getApplicationContext(), dao)
        val film = (before.scheduleRecording(request("Film", now + 7_200_000)) as Result.Success).data
        val news = (before.scheduleRecording(request("News", now + 14_400_000)) as Result.Success).data
        before.cancelRecording(news.id)

        val after = RecordingManagerImpl(ApplicationProvider.getApplicationContext(), dao).observeRecordingItems().first()
        // Both items are read back through the new manager, the cancelled one equal to what
        // scheduling returned except for its CANCELLED status.
        assertEquals(listOf(film, news.copy(status = RecordingStatus.CANCELLED)), after)
        // The stored row keeps the start that was asked for, now + 7,200,000 ms, unshifted by the
        // one-minute padding.
        assertEquals(now + 7_200_000, dao.getById(film.id)!!.requestedStartMs)
    }
}
