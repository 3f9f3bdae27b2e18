package com.bririro.feature.catalog.presentation

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.catalog.api.CatalogDownloadStarter
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.catalog.api.CatalogStreamPreparer

/**
 * Downloads an item's stream as the plugins prepare it, and says what became of it: no address,
 * started, or failed to start.
 */
internal suspend fun startCatalogDownload(
    streamInfo: Result<StreamInfo>,
    title: String,
    thumbnailUrl: String?,
    streamPreparer: CatalogStreamPreparer,
    downloadStarter: CatalogDownloadStarter
): CatalogMessage {
    val stream = streamInfo.getOrNull()?.takeIf { it.url.isNotBlank() } ?: return CatalogMessage.DownloadUrlUnavailable
    val prepared = streamPreparer.prepare(stream).getOrNull() ?: stream
    return runCatching { downloadStarter.startDownload(title, prepared.url, thumbnailUrl) }
        .fold({ CatalogMessage.DownloadStarted }, { CatalogMessage.DownloadFailed })
}
