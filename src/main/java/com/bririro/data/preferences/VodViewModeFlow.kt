/*
 * Presents the view mode setting as a nullable String flow, collecting upstream through a fresh
 * VodViewModeCollector each time it is collected.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodViewModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(VodViewModeCollector(collector))
    }
}
