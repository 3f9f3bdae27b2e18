package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

data class SettingsUiState(
    val providers: List<LegacyProvider> = emptyList(),
    val activeProviderId: Long? = null,
    val playerLiveClockEnabled: Boolean = false,
    val playerMediaSessionEnabled: Boolean = true,
    val incognitoMode: Boolean = false,
    val zapAutoRevert: Boolean = true,
    val playerFastRetryOnTransientFailures: Boolean = false,
    val playerConfirmClosePlayback: Boolean = false,
    val subtitleTextScale: Float = 1f,
    val autoPlayNextEpisode: Boolean = true,
    val preventStandbyDuringPlayback: Boolean = true,
    val playerTimeshiftEnabled: Boolean = false,
    val hasParentalPin: Boolean = false,
    val successMessage: String? = null
)
