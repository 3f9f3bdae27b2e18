/*
 * Runs the original callback, then calls clearIncompatibleVodCatalog with the layout-change flag.
 * If the callback throws, the clearing call never runs.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

internal suspend fun runCallbackThenClearIncompatibleVod(
    originalCallback: suspend () -> Unit,
    catalogLayoutChanged: Boolean,
    executor: StalkerCatalogSyncExecutor,
    provider: LegacyProvider
) {
    originalCallback()
    clearIncompatibleVodCatalog(catalogLayoutChanged, executor, provider)
}
