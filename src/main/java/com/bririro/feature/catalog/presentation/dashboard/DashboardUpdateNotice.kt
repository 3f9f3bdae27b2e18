package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.feature.catalog.api.CatalogUpdateAction

/**
 * The dashboard's app-update notice, as UpdateNoticeMapCollector builds it from the port's.
 */
data class DashboardUpdateNotice(
    val latestVersionName: String,
    val downloadSha256: String?,
    val action: CatalogUpdateAction
)
