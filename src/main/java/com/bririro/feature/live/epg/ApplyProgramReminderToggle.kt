/*
 * Toggles a reminder for one program, cancelling it when one is scheduled and scheduling it
 * otherwise. It then reloads the reminder state for that channel and program.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

internal suspend fun EpgViewModel.applyProgramReminderToggle(
    isScheduled: Boolean,
    providerId: Long,
    channelId: String,
    program: Program,
    channel: Channel
) {
    if (isScheduled) {
        programReminderManager.cancelReminder(
            providerId = providerId,
            channelId = channelId,
            programTitle = program.title,
            startTime = program.startTime
        )
    } else {
        programReminderManager.scheduleReminder(
            providerId = providerId,
            channelId = channelId,
            channelName = channel.name,
            program = program
        )
    }
    // Reloading after either branch keeps the shown reminder state in step with what the manager
    // now holds.
    loadProgramReminderState(channel, program)
}
