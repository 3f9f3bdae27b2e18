/*
 * Converts each catalog update notice into a dashboard notice with the same version name, checksum
 * and action, and forwards it.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.feature.catalog.api.CatalogUpdateNotice
import kotlinx.coroutines.flow.FlowCollector

class UpdateNoticeMapCollector(
    private val downstream: FlowCollector<DashboardUpdateNotice?>
) : FlowCollector<CatalogUpdateNotice?> {
    override suspend fun emit(value: CatalogUpdateNotice?) {
        // A null notice is passed on as null.
        downstream.emit(value?.let {
            DashboardUpdateNotice(
                it.latestVersionName,
                it.downloadSha256,
                it.action
            )
        })
    }
}
