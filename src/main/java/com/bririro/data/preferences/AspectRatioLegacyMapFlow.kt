/*
 * Wraps a Preferences flow so that each collection reads one string key from every snapshot
 * through AspectRatioLegacyMapCollector, collecting upstream afresh each time.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AspectRatioLegacyMapFlow(
    private val upstream: Flow<Preferences>,
    private val legacyKey: Preferences.Key<String>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) = upstream.collect(AspectRatioLegacyMapCollector(collector, legacyKey))
}
