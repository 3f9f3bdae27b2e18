package com.bririro.feature.settings.presentation

import com.bririro.domain.repository.EpgSourceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The settings screen's EPG source actions over the view model's state.
 */
internal class SettingsEpgActions(
    val epgSourceRepository: EpgSourceRepository,
    val uiState: MutableStateFlow<SettingsUiState>
) {
    /** Shows the failure under the action's name, with the error's own message when it has one. */
    fun showUnexpectedError(error: Exception, action: String) {
        uiState.update { it.copy(errorMessage = error.message?.let { message -> "$action: $message" } ?: action) }
    }
}
