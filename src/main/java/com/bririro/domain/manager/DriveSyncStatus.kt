/*
 * Records the last push time, the last pull time and the last error message, all nullable and null
 * by default.
 */
package com.bririro.domain.manager

data class DriveSyncStatus(
    val lastPushAtMs: Long? = null,
    val lastPullAtMs: Long? = null,
    val lastErrorMessage: String? = null
)
