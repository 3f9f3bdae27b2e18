package com.bririro.domain.repository

import com.bririro.domain.model.CatalogLayout

interface ProviderSnapshotRepository {
    /**
     * Stores the catalog layout detected for the provider and the detector version that found it.
     */
    suspend fun updateCatalogLayout(providerId: Long, layout: CatalogLayout, detectionVersion: Int)
}
