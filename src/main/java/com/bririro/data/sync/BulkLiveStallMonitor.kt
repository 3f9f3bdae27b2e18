/*
 * Hands the block a callback that writes the current time into lastProgressAt each time it is
 * called.
 */
package com.bririro.data.sync

import java.util.concurrent.atomic.AtomicLong

internal suspend fun <T> streamDeferred(
    block: suspend (() -> Unit) -> T,
    lastProgressAt: AtomicLong
): T {
    return block { lastProgressAt.set(System.currentTimeMillis()) }
}
