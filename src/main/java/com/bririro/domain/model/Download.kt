package com.bririro.domain.model

data class DownloadItem(
    val id: Long,
    val title: String
)

/**
 * Where downloads are saved; a null folderUri means the app's own storage.
 */
data class DownloadStorageConfig(
    val folderUri: String? = null
)
