/*
 * Returns the bound progress method as a function value taking a provider ID, a message reporter
 * and a status key.
 */
package com.bririro.data.sync

private fun SyncManager.progressRef(): (providerId: Long, reportMessage: (String) -> Unit, statusKey: String) -> Unit =
    ::progress
