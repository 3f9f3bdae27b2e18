/*
 * Converts each Preferences snapshot into a PlayerBackButtonVisibility through fromStorage and
 * forwards it, one value per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.PlayerBackButtonVisibility

import kotlinx.coroutines.flow.FlowCollector

class PlayerBackButtonVisibilityCollector(
    private val collector: FlowCollector<PlayerBackButtonVisibility>
) : FlowCollector<Preferences> {
    /**
     * Passes the possibly null stored value straight to fromStorage. Identical results repeat
     * whenever an unrelated preference changes.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(PlayerBackButtonVisibility.fromStorage(value[PreferencesRepository.PreferencesKeys.PLAYER_BACK_BUTTON_VISIBILITY]))
    }
}
