package com.bririro.data.sync

/**
 * Bound reference to progress, taking provider id, callback and message.
 */
internal fun reportStalkerProgress(
    manager: SyncManager,
): (Long, (String) -> Unit, String) -> Unit = manager::progress
