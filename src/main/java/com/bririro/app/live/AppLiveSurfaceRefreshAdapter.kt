/*
 * Refreshes the TV input catalog by forwarding each refreshTvInputCatalog call to a single
 * delegate.
 */
package com.bririro.app.live

import com.bririro.app.tvinput.TvInputChannelSyncManager
import com.bririro.feature.live.api.LiveSurfaceRefreshPort
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppLiveSurfaceRefreshAdapter(
    private val delegate: LiveSurfaceRefreshDelegate
) : LiveSurfaceRefreshPort {

    /**
     * The injector uses this constructor, binding the sync manager's refreshTvInputCatalog as the
     * delegate.
     */
    @Inject
    constructor(
        syncManager: TvInputChannelSyncManager
    ) : this(
        delegate = LiveSurfaceRefreshDelegate(syncManager::refreshTvInputCatalog)
    )

    override suspend fun refreshTvInputCatalog() {
        delegate.refresh()
    }
}
