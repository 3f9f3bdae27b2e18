/*
 * Keeps one DownloadsUiState that two collectors, started at construction, fill from the download
 * manager's download list and storage config. The screen's actions either call the manager
 * directly or launch a coroutine and then post a userMessage. Deleting takes two steps:
 * requestDelete stores the item, and confirmDelete reads and clears it before deleting. A message
 * stays in the state until clearMessage sets it to null.
 */
package com.bririro.feature.system.presentation.downloads

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.model.DownloadItem
import com.bririro.domain.repository.DownloadManager
import com.bririro.feature.system.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Lists the downloads and the download folder, and runs the screen's actions on them. Deleting
 * asks first: requestDelete holds the item until confirmDelete or dismissDelete.
 */
@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val downloadManager: DownloadManager,
    @param:ApplicationContext private val context: Context
) : ViewModel() {
    private val _uiState = MutableStateFlow(DownloadsUiState())
    val uiState: StateFlow<DownloadsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // isLoading turns false on the first emitted list, empty or not, and stays false after
            // that.
            downloadManager.getDownloads().collect { downloads ->
                _uiState.update { it.copy(downloads = downloads, isLoading = false) }
            }
        }
        viewModelScope.launch {
            downloadManager.getStorageConfig().collect { config ->
                _uiState.update { it.copy(storageConfig = config) }
            }
        }
    }

    fun openDownload(item: DownloadItem) {
        downloadManager.openDownload(item)
    }

    fun resumeDownload(item: DownloadItem) {
        viewModelScope.launch {
            downloadManager.resumeDownload(item.id)
            // The message is posted only after resumeDownload returns, so it follows the call
            // rather than the tap.
            _uiState.update { it.copy(userMessage = context.getString(R.string.downloads_resumed)) }
        }
    }

    fun requestDelete(item: DownloadItem) {
        _uiState.update { it.copy(deleteConfirmItem = item) }
    }

    fun dismissDelete() {
        _uiState.update { it.copy(deleteConfirmItem = null) }
    }

    fun confirmDelete() {
        // With nothing requested, or on a second confirm, this finds null and returns. Clearing
        // before the launch hides the prompt at once, while the message waits for the delete to
        // finish.
        val item = _uiState.value.deleteConfirmItem ?: return
        _uiState.update { it.copy(deleteConfirmItem = null) }
        viewModelScope.launch {
            downloadManager.deleteDownload(item.id)
            _uiState.update { it.copy(userMessage = context.getString(R.string.downloads_deleted)) }
        }
    }

    /**
     * Moves on to the next folder option, wrapping round to the app's own storage.
     */
    fun changeStorageFolder() {
        val options = downloadManager.getStorageFolderOptions()
        // indexOf gives -1 when the current config is not among the options, so the next index is
        // 0. With three options and the current one at index 2, (2 + 1) % 3 also gives 0.
        val current = options.indexOf(_uiState.value.storageConfig)
        val next = options[(current + 1) % options.size]
        viewModelScope.launch { downloadManager.setStorageConfig(next) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(userMessage = null) }
    }
}
