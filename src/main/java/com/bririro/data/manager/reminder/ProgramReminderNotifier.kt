/*
 * Posts a reminder notification on a single high-importance channel. The channel is registered
 * before every post. The notification shows the program title, with the channel name and the start
 * time formatted in the device's time style as its text.
 */
package com.bririro.data.manager.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the notification of a program reminder when its alarm fires.
 */
@Singleton
class ProgramReminderNotifier @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun notify(channelName: String, programTitle: String, startTime: Long, notificationId: Int) {
        // Without a notification manager the reminder is dropped without any notification.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // This runs on every call. Creating a channel whose id already exists does not add a
        // second channel, so repeated calls keep a single channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Program reminders", NotificationManager.IMPORTANCE_HIGH)
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(programTitle)
            .setContentText("$channelName · ${DateFormat.getTimeFormat(context).format(startTime)}")
            .setAutoCancel(true)
            .build()
        // Posting again with the same notificationId replaces the earlier notification rather than
        // adding another.
        manager.notify(notificationId, notification)
    }

    private companion object {
        const val CHANNEL_ID = "bririro_program_reminders"
    }
}
