/*
 * Immutable screen state for the downloads list; a fresh instance starts with isLoading true, no
 * downloads, no message and no delete-confirmation item.
 */
package com.bririro.feature.system.presentation.downloads

import com.bririro.domain.model.DownloadItem
import com.bririro.domain.model.DownloadStorageConfig

data class DownloadsUiState(
    val downloads: List<DownloadItem> = emptyList(),
    val isLoading: Boolean = true,
    val storageConfig: DownloadStorageConfig = DownloadStorageConfig(),
    val userMessage: String? = null,
    val deleteConfirmItem: DownloadItem? = null
)
