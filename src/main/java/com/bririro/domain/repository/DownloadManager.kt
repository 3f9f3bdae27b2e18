package com.bririro.domain.repository

import com.bririro.domain.model.DownloadItem
import com.bririro.domain.model.DownloadStorageConfig
import kotlinx.coroutines.flow.Flow

/**
 * Downloads of content for offline playback.
 */
interface DownloadManager {
    fun getDownloads(): Flow<List<DownloadItem>>

    fun getStorageConfig(): Flow<DownloadStorageConfig>

    /**
     * The folders downloads may be saved to: the app's own storage first, then each mounted
     * removable volume.
     */
    fun getStorageFolderOptions(): List<DownloadStorageConfig>

    suspend fun setStorageConfig(config: DownloadStorageConfig)

    /**
     * Starts an unfinished download again, continuing from the bytes already saved.
     */
    suspend fun resumeDownload(id: Long)

    /**
     * Forgets the download and deletes its file, stopping it if it runs.
     */
    suspend fun deleteDownload(id: Long)

    /**
     * Plays a finished download in a player app; false when the file is missing or no app can
     * play it.
     */
    fun openDownload(item: DownloadItem): Boolean
}
