package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

data class SettingsUiState(
    val providers: List<LegacyProvider> = emptyList(),
    val activeProviderId: Long? = null,
    val playerLiveClockEnabled: Boolean = false,
    val playerMediaSessionEnabled: Boolean = true,
    val incognitoMode: Boolean = false,
    val successMessage: String? = null
)
