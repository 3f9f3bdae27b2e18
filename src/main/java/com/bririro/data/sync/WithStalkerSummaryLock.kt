/*
 * Runs a block under the per-provider Stalker summary lock only for movie and series sections.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun <T> SyncManager.withStalkerSummaryLock(
    section: ContentType?,
    providerId: Long,
    block: suspend () -> T
): T = when (section) {
    // MOVIE and SERIES share one lock per provider, while every other type, and a null section,
    // runs the block without locking.
    ContentType.MOVIE,
    ContentType.SERIES -> withStalkerSummaryProviderLock(providerId, block)

    else -> block()
}
