/*
 * Stores the authenticated provider's detected catalog layout and detection version under
 * provider.id, unless the layout is UNKNOWN. Then it calls clearIncompatibleVodCatalog.
 */
package com.bririro.data.sync

import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.LegacyProvider

internal suspend fun syncFullUpdateLayoutThenClear(
    authenticatedProvider: LegacyProvider,
    executor: StalkerCatalogSyncExecutor,
    provider: LegacyProvider,
    catalogLayoutChanged: Boolean
) {
    if (authenticatedProvider.catalogLayout != CatalogLayout.UNKNOWN) {
        // The ?. call skips the update when providerSnapshotRepository is null. The clearing below
        // still runs either way.
        executor.providerSnapshotRepository?.updateCatalogLayout(
            provider.id,
            authenticatedProvider.catalogLayout,
            authenticatedProvider.catalogLayoutDetectionVersion
        )
    }
    clearIncompatibleVodCatalog(catalogLayoutChanged, executor, provider)
}
