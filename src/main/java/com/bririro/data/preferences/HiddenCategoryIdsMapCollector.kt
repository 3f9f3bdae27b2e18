/*
 * Decodes the comma-separated string under one key into a set of Long ids for each snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenCategoryIdsMapCollector(
    private val collector: FlowCollector<Set<Long>>,
    private val key: Preferences.Key<String>
) : FlowCollector<Preferences> {
    /**
     * Unparseable pieces are dropped, so "3,,x,3" gives {3}; a missing key gives an empty set.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[key]?.split(',')?.mapNotNull { it.toLongOrNull() }?.toSet().orEmpty())
}
