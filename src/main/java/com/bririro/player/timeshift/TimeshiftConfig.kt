package com.bririro.player.timeshift

import com.bririro.domain.model.TimeshiftBackendPreference

/**
 * depthMs is how far back live playback may go.
 */
data class TimeshiftConfig(
    val enabled: Boolean,
    val depthMs: Int,
    val backendPreference: TimeshiftBackendPreference
)
