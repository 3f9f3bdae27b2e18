package com.bririro.domain.model

/**
 * PAUSED is a download stopped before it finished (the app or service went away); it resumes
 * where it stopped.
 */
enum class DownloadStatus {
    PENDING,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELLED
}

/**
 * One download. filePath is where the finished file lands; totalBytes is 0 while the size is
 * unknown.
 */
data class DownloadItem(
    val id: Long,
    val title: String,
    val url: String = "",
    val filePath: String? = null,
    val thumbnailUrl: String? = null,
    val status: DownloadStatus = DownloadStatus.PENDING,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val errorMessage: String? = null
)

/**
 * Where downloads are saved; a null folderUri means the app's own storage.
 */
data class DownloadStorageConfig(
    val folderUri: String? = null
)
