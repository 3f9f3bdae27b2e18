/*
 * Exposes SyncManager.shouldSyncEpgUpfront as a function value that gives each LegacyProvider a
 * yes-or-no answer.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

private class ShouldSyncEpgUpfrontFunction(
    private val manager: SyncManager
) : (LegacyProvider) -> Boolean {
    override fun invoke(provider: LegacyProvider): Boolean = manager.shouldSyncEpgUpfront(provider)
}
