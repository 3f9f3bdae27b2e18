/*
 * Reads and writes a provider's stored state through Room DAOs. getSnapshot combines the provider
 * row, the configuration decoded from that row and the row's catalog layout fields with the
 * generation kept in the config table. saveConfiguration writes the config row with the next
 * generation. updateCatalogLayout rewrites the provider row. Both writers return silently when the
 * provider row is missing, and the generation reads 0 until the first save.
 */
package com.bririro.data.provider

import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.ProviderSnapshotDao
import com.bririro.data.local.dao.StalkerPortalStateDao
import com.bririro.data.local.entity.ProviderConfigEntity
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderConfiguration
import com.bririro.domain.model.Provider
import com.bririro.domain.model.ProviderAccountRuntime
import com.bririro.domain.model.ProviderSnapshot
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
    override suspend fun getSnapshot(providerId: Long): ProviderSnapshot? {
        val entity = providerDao.getById(providerId) ?: return null
        // The config row may be absent, and then the generation reads 0. The configuration itself
        // is decoded from the provider row by the codec, not read from this table.
        val config = snapshotDao.getConfig(providerId)
        return ProviderSnapshot(
            provider = Provider(entity.id, entity.name, entity.type, entity.serverUrl, entity.username, entity.stalkerMacAddress),
            configuration = codec.configurationOf(entity),
            accountRuntime = ProviderAccountRuntime(
                providerId = entity.id,
                catalogLayout = entity.catalogLayout,
                catalogLayoutDetectionVersion = entity.catalogLayoutDetectionVersion
            ),
            configurationGeneration = config?.configurationGeneration ?: 0
        )
    }

    override suspend fun saveConfiguration(
        providerId: Long,
        configuration: ProviderConfiguration,
        guideSourcePolicy: GuideSourcePolicy,
        channelLogoSourcePolicy: ChannelLogoSourcePolicy
    ) {
        // With no provider row, nothing is written and the caller is not told.
        val provider = providerDao.getById(providerId) ?: return
        // The previous row supplies only the generation: the first save gives 1, and each later
        // save adds one, so 3 becomes 4.
        val previous = snapshotDao.getConfig(providerId)
        snapshotDao.upsertConfig(
            ProviderConfigEntity(
                providerId = providerId,
                type = provider.type,
                schemaVersion = CONFIG_SCHEMA_VERSION,
                configurationGeneration = (previous?.configurationGeneration ?: 0) + 1,
                identityKey = "${provider.type.name}:${provider.serverUrl.trim().lowercase()}:${provider.username.ifBlank { provider.stalkerMacAddress }}",
                encryptedConfigJson = codec.encode(configuration),
                guideSourcePolicy = guideSourcePolicy,
                channelLogoSourcePolicy = channelLogoSourcePolicy,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    private companion object {
        /**
         * Written into every config row saved by saveConfiguration.
         */
        const val CONFIG_SCHEMA_VERSION = 1
    }

    /**
     * Copies the provider row with the new layout and detection version and writes it back,
     * leaving the other fields as read. A missing row makes this a no-op.
     */
    override suspend fun updateCatalogLayout(providerId: Long, layout: CatalogLayout, detectionVersion: Int) {
        val provider = providerDao.getById(providerId) ?: return
        providerDao.update(
            provider.copy(catalogLayout = layout, catalogLayoutDetectionVersion = detectionVersion)
        )
    }
}
