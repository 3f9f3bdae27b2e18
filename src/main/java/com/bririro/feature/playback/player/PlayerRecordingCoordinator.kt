package com.bririro.feature.playback.player

import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.usecase.ScheduleRecording
import javax.inject.Inject

class PlayerRecordingCoordinator @Inject constructor(
    private val recordingManager: RecordingManager,
    private val scheduleRecording: ScheduleRecording
)
