package com.bririro.feature.catalog.api

import kotlinx.coroutines.flow.Flow

/**
 * The app update the home dashboard offers: a downloaded newer version, ready to install.
 */
interface CatalogUpdatePort {
    /** The notice to show; null when no newer version waits for install. */
    val updateNotice: Flow<CatalogUpdateNotice?>

    /** Hands the downloaded package to the system installer; false when none is downloaded. */
    suspend fun installDownloadedUpdate(): Boolean
}

/**
 * A downloaded update: its version, its package's SHA-256 and what the notice offers.
 */
data class CatalogUpdateNotice(
    val latestVersionName: String,
    val downloadSha256: String?,
    val action: CatalogUpdateAction
)

enum class CatalogUpdateAction {
    INSTALL
}
