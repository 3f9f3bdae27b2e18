/*
 * Resolves a provider id to its capabilities in two lookups: first the stored snapshot, then the
 * factory registered for the provider's type. A missing snapshot is a configuration error and a
 * type with no factory is Unsupported. Otherwise the factory's result is returned as it is,
 * including its own failures. Nothing is cached, so each call builds the capabilities again from
 * the current snapshot.
 */
package com.bririro.data.provider

import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.ProviderCapabilities
import com.bririro.domain.provider.ProviderCapabilityRegistry
import com.bririro.domain.repository.ProviderSnapshotRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A stored provider's capabilities, built by the factory of its kind from its current snapshot.
 */
@Singleton
class ProviderCapabilityResolver @Inject constructor(
    private val snapshots: ProviderSnapshotRepository,
    private val registry: ProviderCapabilityRegistry
) {
    suspend fun resolve(providerId: Long): CapabilityResolution<ProviderCapabilities> {
        val snapshot = snapshots.getSnapshot(providerId)
            ?: return CapabilityResolution.ConfigurationError("Provider $providerId does not exist.")
        val factory = registry.factoryFor(snapshot.provider.type)
            ?: return CapabilityResolution.Unsupported("No client serves ${snapshot.provider.type} providers.")
        return factory.create(snapshot)
    }
}
