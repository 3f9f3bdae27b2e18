/*
 * Breaks ties of the given comparator by category count, with larger counts first.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category

import kotlin.comparisons.compareValues

class ThenByDescendingComparator(
    private val selector: Comparator<Category>
) : Comparator<Category> {
    override fun compare(a: Category, b: Category): Int {
        val primary = selector.compare(a, b)
        if (primary != 0) return primary
        // Negation reverses the order: counts 10 and 3 give a negative result, so the category
        // with 10 sorts first.
        return -compareValues(a.count, b.count)
    }
}
