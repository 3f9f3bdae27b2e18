package com.bririro.data.manager.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.model.Program
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.json.JSONObject
import javax.inject.Singleton

/**
 * Schedules each reminder as an alarm that fires a broadcast to the app shortly before the program
 * starts. The alarm's intent carries the reminder's identity, so cancelling rebuilds the same
 * intent and cancels the alarm it matches. Each reminder is also kept in the app's preferences, so
 * its alarm can be set again after the device restarts (restoreReminders).
 */
@Singleton
class ProgramReminderManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : ProgramReminderManager {
    private val alarmManager: AlarmManager
        get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val store
        get() = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)

    override suspend fun scheduleReminder(providerId: Long, channelId: String, channelName: String, program: Program) {
        store.edit().putString(
            reminderIntent(providerId, channelId, program.title, program.startTime).dataString,
            JSONObject()
                .put(EXTRA_PROVIDER_ID, providerId)
                .put(EXTRA_CHANNEL_ID, channelId)
                .put(EXTRA_CHANNEL_NAME, channelName)
                .put(EXTRA_PROGRAM_TITLE, program.title)
                .put(EXTRA_START_TIME, program.startTime)
                .put(EXTRA_END_TIME, program.endTime)
                .toString()
        ).apply()
        armReminder(providerId, channelId, channelName, program)
    }

    /**
     * Sets the alarms of the kept reminders again (they do not outlive a restart) and forgets the
     * ones whose program has already started. Returns how many were set.
     */
    suspend fun restoreReminders(now: Long = System.currentTimeMillis()): Int {
        var restored = 0
        store.all.forEach { (key, value) ->
            val reminder = JSONObject(value as String)
            val startTime = reminder.getLong(EXTRA_START_TIME)
            if (startTime <= now) {
                store.edit().remove(key).apply()
                return@forEach
            }
            armReminder(
                reminder.getLong(EXTRA_PROVIDER_ID),
                reminder.getString(EXTRA_CHANNEL_ID),
                reminder.getString(EXTRA_CHANNEL_NAME),
                Program(channelId = reminder.getString(EXTRA_CHANNEL_ID), title = reminder.getString(EXTRA_PROGRAM_TITLE), startTime = startTime, endTime = reminder.getLong(EXTRA_END_TIME))
            )
            restored++
        }
        return restored
    }

    /** The kept reminders whose program has not started: provider id, channel id and name, program. */
    fun scheduledReminders(now: Long = System.currentTimeMillis()): List<Triple<Long, Pair<String, String>, Program>> =
        store.all.values.map { JSONObject(it as String) }
            .filter { it.getLong(EXTRA_START_TIME) > now }
            .map { reminder ->
                val channelId = reminder.getString(EXTRA_CHANNEL_ID)
                Triple(
                    reminder.getLong(EXTRA_PROVIDER_ID),
                    channelId to reminder.getString(EXTRA_CHANNEL_NAME),
                    Program(channelId = channelId, title = reminder.getString(EXTRA_PROGRAM_TITLE), startTime = reminder.getLong(EXTRA_START_TIME), endTime = reminder.getLong(EXTRA_END_TIME))
                )
            }

    private fun armReminder(providerId: Long, channelId: String, channelName: String, program: Program) {
        val intent = reminderIntent(providerId, channelId, program.title, program.startTime)
            .putExtra(EXTRA_CHANNEL_NAME, channelName)
            .putExtra(EXTRA_END_TIME, program.endTime)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode(providerId, channelId, program.title, program.startTime),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A program starting within the lead time is announced at once.
        val triggerAt = maxOf(program.startTime - REMINDER_LEAD_MS, System.currentTimeMillis())
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
    }

    override suspend fun cancelReminder(providerId: Long, channelId: String, programTitle: String, startTime: Long) {
        store.edit().remove(reminderIntent(providerId, channelId, programTitle, startTime).dataString).apply()
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode(providerId, channelId, programTitle, startTime),
            reminderIntent(providerId, channelId, programTitle, startTime),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    override suspend fun isReminderScheduled(providerId: Long, channelId: String, programTitle: String, startTime: Long): Boolean =
        PendingIntent.getBroadcast(
            context,
            requestCode(providerId, channelId, programTitle, startTime),
            reminderIntent(providerId, channelId, programTitle, startTime),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) != null

    /**
     * The data URI holds the reminder's identity, so two reminders never share an intent even
     * when their request codes collide.
     */
    private fun reminderIntent(providerId: Long, channelId: String, programTitle: String, startTime: Long): Intent =
        Intent(ACTION_PROGRAM_REMINDER)
            .setPackage(context.packageName)
            .setData(
                android.net.Uri.Builder()
                    .scheme("bririro-reminder")
                    .appendPath(providerId.toString())
                    .appendPath(channelId)
                    .appendPath(startTime.toString())
                    .appendPath(programTitle)
                    .build()
            )
            .putExtra(EXTRA_PROVIDER_ID, providerId)
            .putExtra(EXTRA_CHANNEL_ID, channelId)
            .putExtra(EXTRA_PROGRAM_TITLE, programTitle)
            .putExtra(EXTRA_START_TIME, startTime)

    private fun requestCode(providerId: Long, channelId: String, programTitle: String, startTime: Long): Int =
        listOf(providerId, channelId, programTitle, startTime).hashCode()

    companion object {
        const val ACTION_PROGRAM_REMINDER = "com.bririro.action.PROGRAM_REMINDER"
        const val EXTRA_PROVIDER_ID = "provider_id"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_PROGRAM_TITLE = "program_title"
        const val EXTRA_START_TIME = "start_time"
        const val EXTRA_END_TIME = "end_time"
        private const val STORE_NAME = "program_reminders"
        private const val REMINDER_LEAD_MS = 5 * 60_000L
    }
}
