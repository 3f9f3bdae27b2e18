package com.bririro.domain.manager

import com.bririro.domain.model.Program

/**
 * Reminders shown shortly before a program starts. A reminder is identified by provider, channel,
 * program title and start time.
 */
interface ProgramReminderManager {
    suspend fun scheduleReminder(providerId: Long, channelId: String, channelName: String, program: Program)

    suspend fun cancelReminder(providerId: Long, channelId: String, programTitle: String, startTime: Long)

    /**
     * Whether a reminder for the program is set (its alarm not yet fired or cancelled).
     */
    suspend fun isReminderScheduled(providerId: Long, channelId: String, programTitle: String, startTime: Long): Boolean
}
