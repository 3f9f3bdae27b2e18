/*
 * Holds one quota session: its token, owning service, start time and process id.
 */
package com.bririro.data.platform

data class DataSyncQuotaSession(
    val token: String,
    val owner: DataSyncServiceOwner,
    val startedAtMs: Long,
    val processId: String = ""
)
