package com.bririro.feature.catalog.presentation

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.feature.catalog.api.CatalogDownloadStarter
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.catalog.api.CatalogStreamPreparer

/**
 * Downloads an item's stream as the plugins prepare it, and says what became of it: no address,
 * started, or failed to start. A provider's internal address is first resolved to its stream
 * address, as playback resolves it.
 */
internal suspend fun startCatalogDownload(
    streamInfo: Result<StreamInfo>,
    title: String,
    thumbnailUrl: String?,
    item: CatalogDownloadItem,
    resolver: PlayerPlaybackResolver,
    streamPreparer: CatalogStreamPreparer,
    downloadStarter: CatalogDownloadStarter
): CatalogMessage {
    val stored = streamInfo.getOrNull()?.takeIf { it.url.isNotBlank() } ?: return CatalogMessage.DownloadUrlUnavailable
    val stream = if (resolver.isInternalStreamUrl(stored.url)) {
        val resolved = resolver.resolveAndCommitMetadata(stored.url, item.providerId, item.streamId, item.contentType, stored.containerExtension)
        resolved.getOrNull()?.let { stored.copy(url = it.url) } ?: return CatalogMessage.DownloadUrlUnavailable
    } else {
        stored
    }
    val prepared = streamPreparer.prepare(stream).getOrNull() ?: stream
    return runCatching { downloadStarter.startDownload(title, prepared.url, thumbnailUrl) }
        .fold({ CatalogMessage.DownloadStarted }, { CatalogMessage.DownloadFailed })
}

/** Which provider's stream an item is, as the playback resolver knows it. */
internal data class CatalogDownloadItem(val providerId: Long, val streamId: Long, val contentType: ContentType)
