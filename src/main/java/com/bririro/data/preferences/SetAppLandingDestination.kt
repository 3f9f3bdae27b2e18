/*
 * Saves the landing destination as its storage value under one key, overwriting any earlier
 * choice.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys.APP_LANDING_DESTINATION
import com.bririro.domain.model.AppLandingDestination

internal fun setAppLandingDestination(
    preferences: MutablePreferences,
    destination: AppLandingDestination
) {
    preferences[APP_LANDING_DESTINATION] = destination.storageValue
}
