/*
 * Cold Flow of CategorySortMode over a Preferences flow: each collection subscribes upstream anew
 * and emits one mapped value per snapshot through CategorySortModeMapCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.CategorySortMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategorySortModeMapFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<CategorySortMode> {
    override suspend fun collect(collector: FlowCollector<CategorySortMode>) = upstream.collect(CategorySortModeMapCollector(collector, key))
}
