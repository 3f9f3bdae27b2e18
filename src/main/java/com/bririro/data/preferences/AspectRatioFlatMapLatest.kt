/*
 * Emits into the given collector either the supplied aspect ratio once or, when it is null, every
 * later value stored under this channel's own key in the repository's DataStore data.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class AspectRatioFlatMapLatest(
    private val channelId: Long,
    private val repository: PreferencesRepository
) {
    // Without a value, falls back to the legacy per-channel aspect ratio key.
    suspend operator fun invoke(collector: FlowCollector<String?>, value: String?) = collector.emitAll(value?.let { flowOf(it) } ?: run { val legacyKey = stringPreferencesKey("aspect_ratio_$channelId"); AspectRatioLegacyMapFlow(repository.getDataStore(repository.context).data, legacyKey) })
}
