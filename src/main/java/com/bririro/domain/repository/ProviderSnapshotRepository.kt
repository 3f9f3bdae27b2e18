package com.bririro.domain.repository

import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderConfiguration
import com.bririro.domain.model.ProviderSnapshot

interface ProviderSnapshotRepository {
    /**
     * The provider with its connection settings (secrets decrypted); null when there is none.
     */
    suspend fun getSnapshot(providerId: Long): ProviderSnapshot?

    /**
     * Stores the provider's connection settings (encrypted) and guide and logo policies as a new
     * configuration generation.
     */
    suspend fun saveConfiguration(
        providerId: Long,
        configuration: ProviderConfiguration,
        guideSourcePolicy: GuideSourcePolicy,
        channelLogoSourcePolicy: ChannelLogoSourcePolicy
    )

    /**
     * Stores the catalog layout detected for the provider and the detector version that found it.
     */
    suspend fun updateCatalogLayout(providerId: Long, layout: CatalogLayout, detectionVersion: Int)
}
