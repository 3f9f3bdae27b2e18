package com.bririro.feature.system.presentation.downloads

import com.bririro.domain.model.DownloadItem

// Maps a grid index to the key of the download at that position.
class DownloadsGridKeys(
    private val key: (DownloadItem) -> Any,
    private val items: List<DownloadItem>
) : (Int) -> Any {
    /**
     * Keys must be unique across items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
