/*
 * Runs a suspending block while holding one permit from stalkerFetchPermit.
 */
package com.bririro.data.sync

import kotlinx.coroutines.sync.withPermit

private suspend fun <T> SyncManager.withStalkerFetchPermit(
    block: suspend () -> T
): T =
    stalkerFetchPermit.withPermit { block() }
