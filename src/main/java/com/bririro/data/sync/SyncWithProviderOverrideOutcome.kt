/*
 * Runs a full provider sync through the sync coordinator and turns its capability result into a
 * sync outcome. The request carries the snapshot, the force flag, the progress callback and the
 * onboarding and bootstrap flags. It also passes whether an override provider is present and the
 * gate's apply method as the commit hook. The scope argument is not used.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.provider.CapabilityResolution

import kotlinx.coroutines.CoroutineScope

private class SyncWithProviderOverrideOutcome(
    private val manager: SyncManager,
    private val snapshot: ProviderSnapshot,
    private val force: Boolean,
    private val onProgress: (String) -> Unit,
    private val trackInitialLiveOnboarding: Boolean,
    private val bootstrap: Boolean,
    private val providerOverride: LegacyProvider?,
    private val catalogCommitGate: CatalogCommitGate
) : suspend (CoroutineScope) -> SyncOutcome {
    override suspend fun invoke(scope: CoroutineScope): SyncOutcome {
            // Only the override's presence reaches the coordinator, while the catalog gate decides
            // when catalog writes get applied.
            val resolution = manager.syncCoordinator.syncFull(
                FullProviderSyncRequest(
                    snapshot,
                    force,
                    onProgress,
                    trackInitialLiveOnboarding,
                    bootstrap,
                    providerOverride != null,
                    catalogCommitGate::apply
                )
            )
            // Only Available yields an outcome. Restricted, Unsupported and ConfigurationError
            // each throw IllegalStateException carrying the resolution's reason.
            return when (resolution) {
                is CapabilityResolution.Available -> resolution.capability
                is CapabilityResolution.Restricted -> throw IllegalStateException(resolution.reason)
                is CapabilityResolution.Unsupported -> throw IllegalStateException(resolution.reason)
                is CapabilityResolution.ConfigurationError -> throw IllegalStateException(resolution.reason)
            }
        }
}
