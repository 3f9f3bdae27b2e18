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
}
