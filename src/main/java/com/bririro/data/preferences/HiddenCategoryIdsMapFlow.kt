/*
 * Exposes the id sets as a cold Flow: each collector re-collects the Preferences upstream and each
 * snapshot is decoded through HiddenCategoryIdsMapCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenCategoryIdsMapFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) = upstream.collect(HiddenCategoryIdsMapCollector(collector, key))
}
