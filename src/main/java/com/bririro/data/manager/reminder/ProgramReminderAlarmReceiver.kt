/*
 * Turns a reminder alarm's broadcast into a notification. It ignores any other action and fetches
 * the notifier from the app's singleton graph through a Hilt entry point. It then passes on the
 * channel name, program title and start time that the alarm's intent carries.
 */
package com.bririro.data.manager.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Receives a reminder's alarm and posts its notification.
 */
class ProgramReminderAlarmReceiver : BroadcastReceiver() {
    /**
     * The system creates broadcast receivers, not Hilt, so the notifier has to be reached through
     * this entry point on the singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ProgramReminderAlarmReceiverEntryPoint {
        fun programReminderNotifier(): ProgramReminderNotifier
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ProgramReminderManagerImpl.ACTION_PROGRAM_REMINDER) return
        // Missing extras become an empty name or title and a start time of 0. The notification id
        // is the hash of the data URI, so the same reminder firing twice replaces its notification
        // instead of adding one, and a null URI gives id 0.
        EntryPointAccessors.fromApplication(context.applicationContext, ProgramReminderAlarmReceiverEntryPoint::class.java)
            .programReminderNotifier()
            .notify(
                channelName = intent.getStringExtra(ProgramReminderManagerImpl.EXTRA_CHANNEL_NAME).orEmpty(),
                programTitle = intent.getStringExtra(ProgramReminderManagerImpl.EXTRA_PROGRAM_TITLE).orEmpty(),
                startTime = intent.getLongExtra(ProgramReminderManagerImpl.EXTRA_START_TIME, 0L),
                notificationId = intent.data.hashCode()
            )
    }
}
