package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

/**
 * Suspending pass-through returning whatever loadProgramReminderState yields for the given channel
 * and program.
 */
internal suspend fun liveEpgLoadReminder(
    viewModel: EpgViewModel,
    channel: Channel,
    program: Program
) = viewModel.loadProgramReminderState(channel, program)
