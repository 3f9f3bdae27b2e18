/*
 * Adapts a sync manager into a suspending no-argument function that refreshes the TV input
 * catalog.
 */
package com.bririro.app.plugins

import com.bririro.app.tvinput.TvInputChannelSyncManager

private class RefreshTvInputCatalogInBackgroundReference(
    private val receiver: TvInputChannelSyncManager,
) : suspend () -> Unit {
    override suspend fun invoke() = receiver.refreshTvInputCatalog()
}
