/*
 * Maps a Preferences flow to a nullable Int per snapshot for one provider id through
 * EpgTimeShiftMapCollector, collecting upstream afresh on every collection.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EpgTimeShiftMapFlow(
    private val upstream: Flow<Preferences>,
    private val providerId: Long
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) = upstream.collect(EpgTimeShiftMapCollector(collector, providerId))
}
