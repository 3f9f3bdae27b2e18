/*
 * Each collect call starts a new upstream collection through TraktTrendingSeriesCollector, so
 * upstream completion or failure also ends this Boolean flow.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TraktTrendingSeriesFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TraktTrendingSeriesCollector(collector))
    }
}
