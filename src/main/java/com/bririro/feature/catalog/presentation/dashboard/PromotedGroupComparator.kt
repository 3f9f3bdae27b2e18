/*
 * Orders categories into two bands, promoted and not, and leaves any two categories in the same
 * band equal.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category

import kotlin.comparisons.compareValues
import kotlin.math.absoluteValue

// Promoted groups (matched by absolute category id) sort first.
class PromotedGroupComparator(
    private val promotedGroupIds: Set<Long>
) : Comparator<Category> {
    override fun compare(a: Category, b: Category): Int {
        val promotedA = promotedGroupIds.contains(a.id.absoluteValue)
        val promotedB = promotedGroupIds.contains(b.id.absoluteValue)
        // The arguments are swapped so that true sorts first. If a is promoted and b is not,
        // compareValues(false, true) is negative, so a goes earlier.
        return compareValues(promotedB, promotedA)
    }
}
