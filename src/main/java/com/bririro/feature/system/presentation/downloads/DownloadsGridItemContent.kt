/*
 * Binds lazy grid cells to a download list: each index selects its item and gives DownloadCard
 * callbacks bound to that item.
 */
package com.bririro.feature.system.presentation.downloads

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bririro.domain.model.DownloadItem

// Renders one download card per grid cell, remembering the click callbacks per item.
class DownloadsGridItemContent(
    private val items: List<DownloadItem>,
    private val onOpenClick: (DownloadItem) -> Unit,
    private val onResumeClick: (DownloadItem) -> Unit,
    private val onDeleteClick: (DownloadItem) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // Throws when index is outside items, so the grid's item count must come from this same
        // list.
        val item = items[index]
        // Rebuilt only when the callback or the item changes; otherwise recomposition reuses the
        // same lambda.
        val openClick = remember(onOpenClick, item) { { onOpenClick(item) } }
        val resumeClick = remember(onResumeClick, item) { { onResumeClick(item) } }
        val deleteClick = remember(onDeleteClick, item) { { onDeleteClick(item) } }
        DownloadCard(
            item,
            openClick,
            resumeClick,
            deleteClick
        )
    }
}
