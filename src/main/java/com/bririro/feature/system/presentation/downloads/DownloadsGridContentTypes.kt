package com.bririro.feature.system.presentation.downloads

import com.bririro.domain.model.DownloadItem

// Maps a grid index to the content type of the download at that position.
class DownloadsGridContentTypes(
    private val contentType: (DownloadItem) -> Any?,
    private val items: List<DownloadItem>
) : (Int) -> Any? {
    /**
     * Null content type is allowed; index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
