package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider

/**
 * Lets SyncManager's Stalker sync provider creation be passed as a function value.
 */
private class StalkerSyncProviderFactory(
    private val manager: SyncManager
) : (LegacyProvider) -> StalkerProvider {
    override fun invoke(provider: LegacyProvider): StalkerProvider = manager.createStalkerSyncProvider(provider)
}
