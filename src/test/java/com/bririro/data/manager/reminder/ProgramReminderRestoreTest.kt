/*
 * Checks that ProgramReminderManagerImpl keeps its reminders outside AlarmManager, so
 * restoreReminders can arm them again after every alarm is gone. Robolectric's shadow of
 * AlarmManager lets the test wipe the alarms and read their trigger times. The test also checks
 * the "program_reminders" shared preferences where the reminders end up.
 */
package com.bririro.data.manager.reminder

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bririro.domain.model.Program
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgramReminderRestoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms get() = shadowOf(alarmManager)

    @Test
    fun aRestartArmsTheComingRemindersAgainAndForgetsStartedOnes() = runBlocking {
        val now = System.currentTimeMillis()
        val manager = ProgramReminderManagerImpl(context)
        val started = Program(channelId = "7", title = "Morning", startTime = now - 60_000L, endTime = now + 600_000L)
        val coming = Program(channelId = "7", title = "Noon", startTime = now + 3_600_000L, endTime = now + 7_200_000L)
        manager.scheduleReminder(1L, "7", "Harbour News", started)
        manager.scheduleReminder(1L, "7", "Harbour News", coming)
        manager.scheduleReminder(1L, "7", "Harbour News", coming.copy(title = "Late"))
        // Cancelling Late leaves two reminders: Morning, already started, and Noon, still to come.
        manager.cancelReminder(1L, "7", "Late", coming.startTime)

        // The device restarts: its alarms are gone.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
        assertEquals(0, alarms.scheduledAlarms.size)

        // Relative to now, only Noon has yet to start, so one alarm is armed, five minutes before
        // Noon's start time; Morning is dropped.
        assertEquals(1, manager.restoreReminders(now))
        assertEquals(coming.startTime - 5 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)
        assertTrue(manager.isReminderScheduled(1L, "7", "Noon", coming.startTime))
        // Restoring at Noon's start time finds nothing still to come, so no alarm is armed and the
        // reminder store is left empty.
        assertEquals(0, manager.restoreReminders(coming.startTime))
        assertTrue(context.getSharedPreferences("program_reminders", Context.MODE_PRIVATE).all.isEmpty())
    }
}
