/*
 * Adapts a collector of optional strings so it can receive whole Preferences snapshots and pass on
 * only one key's value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AspectRatioLegacyMapCollector(
    private val collector: FlowCollector<String?>,
    private val legacyKey: Preferences.Key<String>
) : FlowCollector<Preferences> {
    /**
     * A snapshot without the key emits null rather than being skipped.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[legacyKey])
}
