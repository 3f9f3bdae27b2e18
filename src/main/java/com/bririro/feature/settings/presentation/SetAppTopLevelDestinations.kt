/*
 * Saves a new set of top-level destinations. If the current landing destination has to change as a
 * result, it also saves the new landing destination and posts a success message naming it.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.feature.settings.R
import kotlinx.coroutines.flow.update

internal suspend fun SettingsViewModel.setAppTopLevelDestinations(destinations: List<AppTopLevelDestination>) {
    val normalized = AppTopLevelDestination.normalizeForStorage(destinations)
    val current = _uiState.value.appLandingDestination
    val nextLanding = AppTopLevelDestination.resolveLandingDestination(current, normalized)
    // The destinations are saved before the landing check, so they persist even when the landing
    // destination stays the same.
    preferencesRepository.setAppTopLevelDestinations(normalized)
    // The landing destination only changes when the current one is no longer available.
    if (nextLanding == current) return
    preferencesRepository.setAppLandingDestination(nextLanding)
    _uiState.update {
        it.copy(
            successMessage = appContext.getString(
                R.string.settings_top_navigation_default_updated,
                appContext.getString(labelResId(nextLanding))
            )
        )
    }
}
