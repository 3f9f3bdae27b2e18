/*
 * Returns this SyncManager's emitProviderProgress as a bound function reference, so it can be
 * passed around as a callback.
 */
package com.bririro.data.sync

import com.bririro.domain.sync.SyncProgress

private fun SyncManager.emitProviderProgressRef(): (providerId: Long, progress: SyncProgress) -> Unit =
    ::emitProviderProgress
