/*
 * Captures one quota window's start time, the milliseconds consumed and remaining, and the active
 * owners.
 */
package com.bririro.data.platform

data class DataSyncQuotaSnapshot(
    val windowStartedAtMs: Long,
    val consumedMs: Long,
    val remainingMs: Long,
    val activeOwners: Set<DataSyncServiceOwner>
)
