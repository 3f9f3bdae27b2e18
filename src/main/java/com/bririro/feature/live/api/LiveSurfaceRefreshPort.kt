/*
 * Declares one suspending call that refreshes the TV input catalog.
 */
package com.bririro.feature.live.api

interface LiveSurfaceRefreshPort {
    suspend fun refreshTvInputCatalog()
}
