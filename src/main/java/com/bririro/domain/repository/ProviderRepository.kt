package com.bririro.domain.repository

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.Flow

interface ProviderRepository {
    /**
     * Emits null while no provider is active.
     */
    fun getActiveProvider(): Flow<LegacyProvider?>

    fun getProviders(): Flow<List<LegacyProvider>>

    suspend fun getProvider(id: Long): LegacyProvider?

    /**
     * Stores a new provider as given (its password already encrypted) and gives its id. An
     * active provider becomes the only active one.
     */
    suspend fun addProvider(provider: LegacyProvider): Long
}
