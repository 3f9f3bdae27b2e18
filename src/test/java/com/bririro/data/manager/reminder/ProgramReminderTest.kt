/*
 * Checks the reminder path under Robolectric from scheduling to notification. Scheduling one
 * programme must register exactly one alarm on the shadow AlarmManager. That alarm's pending
 * intent must resolve to the reminder receiver and to no other receiver. The test then hands the
 * saved intent to a new receiver itself, as the alarm would when it goes off, and expects exactly
 * one notification titled with the programme's title.
 */
package com.bririro.data.manager.reminder

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.bririro.domain.model.Program
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgramReminderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aReminderFiresFiveMinutesBeforeTheStartAndPostsItsNotification() {
        // The start lies 3,600,000 ms (one hour) ahead and the programme runs 1,800,000 ms, so the
        // reminder time is still in the future when it is scheduled.
        val start = System.currentTimeMillis() + 3_600_000L
        runBlocking {
            ProgramReminderManagerImpl(context).scheduleReminder(
                1L, "news.uk", "World News", Program(channelId = "news.uk", title = "Headlines", startTime = start, endTime = start + 1_800_000L)
            )
        }
        // single() fails the test unless exactly one alarm was scheduled for this one reminder.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // Start minus 5 × 60,000 = 300,000 ms puts the trigger 55 minutes from now.
        assertEquals(start - 5 * 60_000L, alarm.triggerAtTime)

        val intent = shadowOf(alarm.operation).savedIntent
        // Resolving the saved intent through the package manager proves the manifest routes it to
        // exactly one receiver, the reminder receiver.
        val receivers = context.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }
        assertEquals(listOf(ProgramReminderAlarmReceiver::class.java.name), receivers)
        ProgramReminderAlarmReceiver().onReceive(context, intent)

        // single() again requires exactly one posted notification, and its title extra must be the
        // programme title "Headlines", not the channel name.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Headlines", notification.extras.getString(Notification.EXTRA_TITLE))
    }
}
