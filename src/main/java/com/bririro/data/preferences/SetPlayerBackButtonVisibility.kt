/*
 * Records the back button visibility choice under its preferences key, storing the enum's
 * storageValue rather than the enum itself.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.domain.model.PlayerBackButtonVisibility

internal fun MutablePreferences.setPlayerBackButtonVisibility(visibility: PlayerBackButtonVisibility) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_BACK_BUTTON_VISIBILITY] = visibility.storageValue
}
