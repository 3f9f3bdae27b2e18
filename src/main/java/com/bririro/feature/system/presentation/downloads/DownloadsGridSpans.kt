package com.bririro.feature.system.presentation.downloads

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.bririro.domain.model.DownloadItem

// Maps a grid index to the span of the download at that position.
class DownloadsGridSpans(
    private val span: (LazyGridItemSpanScope, DownloadItem) -> GridItemSpan,
    private val items: List<DownloadItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks items up by index, so this list must match the item count given to the grid, or the
     * lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
