package com.bririro.data.repository

import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.mapper.toDomain
import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.repository.ProviderRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Providers as the providers table holds them.
 */
@Singleton
class ProviderRepositoryImpl @Inject constructor(
    private val providerDao: ProviderDao
) : ProviderRepository {
    override fun getActiveProvider(): Flow<LegacyProvider?> =
        providerDao.getActive().map { it?.toDomain() }.distinctUntilChanged()

    override fun getProviders(): Flow<List<LegacyProvider>> =
        providerDao.getAll().map { providers -> providers.map { it.toDomain() } }.distinctUntilChanged()

    override suspend fun getProvider(id: Long): LegacyProvider? = providerDao.getById(id)?.toDomain()

    override suspend fun addProvider(provider: LegacyProvider): Long {
        val id = providerDao.insert(provider.copy(id = 0).toEntity())
        if (provider.isActive) providerDao.markOnlyActive(id)
        return id
    }
}
