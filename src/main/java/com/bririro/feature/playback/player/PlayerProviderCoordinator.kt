/*
 * Looks up a provider by id for the player by passing the call straight to the provider
 * repository, with no caching in this class.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.repository.ProviderRepository
import javax.inject.Inject

class PlayerProviderCoordinator @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend fun getProvider(id: Long): LegacyProvider? = repository.getProvider(id)
}
