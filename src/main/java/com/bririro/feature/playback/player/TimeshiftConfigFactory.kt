/*
 * Builds a timeshift config from the enabled flag, the depth in milliseconds and the backend
 * preference, passed positionally in that order.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.TimeshiftBackendPreference
import com.bririro.player.timeshift.TimeshiftConfig

internal fun createTimeshiftConfig(
    enabled: Boolean,
    depthMs: Int,
    preference: TimeshiftBackendPreference
): TimeshiftConfig = TimeshiftConfig(
    enabled,
    depthMs,
    preference
)
