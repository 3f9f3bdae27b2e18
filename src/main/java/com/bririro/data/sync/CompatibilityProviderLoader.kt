/*
 * Adapts the manager's compatibility-provider lookup into a suspend function from provider id to
 * an optional provider.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

private class CompatibilityProviderLoader(
    private val manager: SyncManager
) : suspend (Long) -> LegacyProvider? {
    override suspend fun invoke(providerId: Long): LegacyProvider? = manager.loadCompatibilityProvider(providerId)
}
