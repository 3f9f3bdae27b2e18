/*
 * Turns each Preferences snapshot into a CategorySortMode by matching the stored string against
 * the enum constant names.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.CategorySortMode
import kotlinx.coroutines.flow.FlowCollector

internal class CategorySortModeMapCollector(
    private val collector: FlowCollector<CategorySortMode>,
    private val key: Preferences.Key<String>
) : FlowCollector<Preferences> {
    /**
     * An absent key, or a stored name that equals no constant exactly (including one differing
     * only in case), falls back to DEFAULT.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[key]?.let { raw -> CategorySortMode.entries.firstOrNull { it.name == raw } ?: CategorySortMode.DEFAULT } ?: CategorySortMode.DEFAULT)
}
