/*
 * Exposes the upstream Preferences flow as a flow of AppTimeFormat values. Each collect call
 * starts a separate upstream collection that converts every snapshot through a
 * TimeFormatFlowCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTimeFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TimeFormatFlow(
    private val upstream: Flow<Preferences>
) : Flow<AppTimeFormat> {
    override suspend fun collect(collector: FlowCollector<AppTimeFormat>) {
        upstream.collect(TimeFormatFlowCollector(collector))
    }
}
