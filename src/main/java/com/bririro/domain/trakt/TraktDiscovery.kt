package com.bririro.domain.trakt

import kotlinx.coroutines.flow.StateFlow

/** Observable Trakt discovery state with on-demand refresh. */
interface TraktDiscovery {
    /**
     * A StateFlow always holds a value, so new collectors get the latest state at once.
     */
    val state: StateFlow<TraktDiscoveryState>

    suspend fun refresh(
        category: TraktDiscoveryCategory,
        force: Boolean = false
    ): TraktDiscoveryRefreshResult
}
