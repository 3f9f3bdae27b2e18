/*
 * Converts each Preferences snapshot to a VodCategoryLoadMode by passing the stored value, which
 * is null when the key is unset, to VodCategoryLoadMode.fromStorage, then emits the result
 * downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.VodCategoryLoadMode
import kotlinx.coroutines.flow.FlowCollector

internal class VodCategoryLoadModeCollector(
    private val downstream: FlowCollector<VodCategoryLoadMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val mode = VodCategoryLoadMode.fromStorage(
            value[PreferencesRepository.PreferencesKeys.VOD_CATEGORY_LOAD_MODE]
        )
        downstream.emit(mode)
    }
}
