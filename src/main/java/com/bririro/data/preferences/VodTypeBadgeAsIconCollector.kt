/*
 * Forwards, for every Preferences snapshot, whether VOD type badges are shown as icons.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VodTypeBadgeAsIconCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields false, whereas the infinite-scroll setting defaults to true.
        downstream.emit(value[PreferencesRepository.PreferencesKeys.VOD_TYPE_BADGE_AS_ICON] ?: false)
    }
}
