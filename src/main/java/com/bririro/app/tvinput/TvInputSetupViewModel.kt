package com.bririro.app.tvinput

import android.app.Application
import android.media.tv.TvContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.app.R
import com.bririro.domain.repository.ProviderRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class TvInputSetupStatus { IDLE, SCANNING, SUCCESS, NO_PROVIDER, ERROR }

data class TvInputSetupUiState(
    val status: TvInputSetupStatus = TvInputSetupStatus.IDLE,
    val inputId: String? = null,
    val message: String? = null,
    val providerName: String? = null
)

/**
 * The TV input's setup, as the system starts it: scans (imports the active provider's live
 * channels into the TV provider) at once and again on retry. SUCCESS carries the input's id once
 * channels are in the TV provider.
 */
@HiltViewModel
class TvInputSetupViewModel @Inject constructor(
    application: Application,
    private val providerRepository: ProviderRepository,
    private val tvInputChannelSyncManager: TvInputChannelSyncManager
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(TvInputSetupUiState())
    val uiState: StateFlow<TvInputSetupUiState> = _uiState.asStateFlow()

    init {
        scan()
    }

    fun scan() {
        viewModelScope.launch {
            val provider = providerRepository.getActiveProvider().first()
            if (provider == null) {
                _uiState.value = TvInputSetupUiState(TvInputSetupStatus.NO_PROVIDER)
                return@launch
            }
            _uiState.value = TvInputSetupUiState(TvInputSetupStatus.SCANNING, providerName = provider.name)
            _uiState.value = try {
                tvInputChannelSyncManager.refreshTvInputCatalog()
                val inputId = tvInputChannelSyncManager.inputId
                val count = withContext(Dispatchers.IO) {
                    getApplication<Application>().contentResolver.query(
                        TvContract.buildChannelsUriForInput(inputId), arrayOf(TvContract.Channels._ID), null, null, null
                    )?.use { it.count } ?: 0
                }
                if (count > 0) {
                    val message = getApplication<Application>().getString(R.string.tv_input_setup_channels_added, count)
                    TvInputSetupUiState(TvInputSetupStatus.SUCCESS, inputId, message, provider.name)
                } else {
                    TvInputSetupUiState(TvInputSetupStatus.ERROR, providerName = provider.name)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                TvInputSetupUiState(TvInputSetupStatus.ERROR, message = error.message, providerName = provider.name)
            }
        }
    }
}
