/*
 * Turns a flow of Preferences snapshots into a flow of the stored guide default category id.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GuideDefaultCategoryIdFlow(private val sourceFlow: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Emits once per source snapshot without dropping repeats, so an unchanged id is emitted
        // again; null means no id is stored.
        sourceFlow.collect { prefs ->
            collector.emit(prefs[PreferencesRepository.PreferencesKeys.GUIDE_DEFAULT_CATEGORY_ID])
        }
    }
}
