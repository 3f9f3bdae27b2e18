/*
 * Adapts SyncManager's createStalkerSyncProvider into a plain function value that turns a
 * LegacyProvider into a StalkerProvider.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider

private class SyncManagerProviderEpgCreateProvider(
    private val receiver: SyncManager,
) : (LegacyProvider) -> StalkerProvider {
    override fun invoke(provider: LegacyProvider): StalkerProvider = receiver.createStalkerSyncProvider(provider)
}
