package com.bririro.data.provider

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.StalkerConfig
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps one portal client a provider, so that playback reuses its session; a changed
 * configuration (a new generation) gets a new client.
 */
@Singleton
class StalkerPlaybackCapabilityCache @Inject constructor(
    private val clients: TypedProviderClientFactory
) {
    private val providers = ConcurrentHashMap<Long, Pair<Long, StalkerProvider>>()

    fun providerFor(providerId: Long, config: StalkerConfig, configurationGeneration: Long): StalkerProvider =
        providers.compute(providerId) { _, cached ->
            cached?.takeIf { it.first == configurationGeneration }
                ?: (configurationGeneration to clients.createStalker(providerId, config, configurationGeneration))
        }!!.second
}
