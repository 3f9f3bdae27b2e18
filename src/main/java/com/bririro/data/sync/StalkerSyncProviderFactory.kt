/*
 * Exposes the manager's Stalker sync provider creation as a function value, through a bound method
 * reference or a class implementing that function type.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider

internal fun syncStalkerCatalog(
    manager: SyncManager,
): (LegacyProvider) -> StalkerProvider = manager::createStalkerSyncProvider

private class StalkerSyncProviderFactory(
    private val manager: SyncManager
) : (LegacyProvider) -> StalkerProvider {
    override fun invoke(provider: LegacyProvider): StalkerProvider = manager.createStalkerSyncProvider(provider)
}
