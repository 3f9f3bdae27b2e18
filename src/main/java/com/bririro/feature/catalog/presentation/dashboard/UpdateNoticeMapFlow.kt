/*
 * Flow adapter that maps catalog update notices into dashboard notices by collecting upstream
 * through UpdateNoticeMapCollector; null stays null.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.feature.catalog.api.CatalogUpdateNotice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpdateNoticeMapFlow(
    private val upstream: Flow<CatalogUpdateNotice?>
) : Flow<DashboardUpdateNotice?> {
    override suspend fun collect(collector: FlowCollector<DashboardUpdateNotice?>) {
        upstream.collect(UpdateNoticeMapCollector(collector))
    }
}
