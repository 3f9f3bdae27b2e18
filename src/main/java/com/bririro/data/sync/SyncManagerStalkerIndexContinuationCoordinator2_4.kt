/*
 * Resolves a provider id to its LegacyProvider through SyncManager.loadCompatibilityProvider. A
 * null result throws IllegalArgumentException instead of returning.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

private class SyncManagerStalkerIndexContinuationCoordinator2_4(
    private val syncManager: SyncManager
) : suspend (Long) -> LegacyProvider {
    override suspend fun invoke(providerId: Long): LegacyProvider =
        requireNotNull(syncManager.loadCompatibilityProvider(providerId))
}
