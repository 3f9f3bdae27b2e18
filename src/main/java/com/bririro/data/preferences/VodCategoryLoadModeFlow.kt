/*
 * Exposes a Preferences flow as a VodCategoryLoadMode flow; each collect call runs the source
 * through a fresh VodCategoryLoadModeCollector, so separate collectors share no state.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.VodCategoryLoadMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VodCategoryLoadModeFlow(
    private val source: Flow<Preferences>
) : Flow<VodCategoryLoadMode> {
    override suspend fun collect(collector: FlowCollector<VodCategoryLoadMode>) {
        source.collect(VodCategoryLoadModeCollector(collector))
    }
}
