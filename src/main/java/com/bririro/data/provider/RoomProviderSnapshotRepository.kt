package com.bririro.data.provider

import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.ProviderSnapshotDao
import com.bririro.data.local.dao.StalkerPortalStateDao
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The provider's stored state, kept in the provider rows and their configuration tables.
 */
@Singleton
class RoomProviderSnapshotRepository @Inject constructor(
    private val providerDao: ProviderDao,
    private val snapshotDao: ProviderSnapshotDao,
    private val stalkerPortalStateDao: StalkerPortalStateDao,
    private val codec: ProviderConfigurationCodec,
    private val gson: Gson
) : ProviderSnapshotRepository {
    override suspend fun updateCatalogLayout(providerId: Long, layout: CatalogLayout, detectionVersion: Int) {
        val provider = providerDao.getById(providerId) ?: return
        providerDao.update(
            provider.copy(catalogLayout = layout, catalogLayoutDetectionVersion = detectionVersion)
        )
    }
}
