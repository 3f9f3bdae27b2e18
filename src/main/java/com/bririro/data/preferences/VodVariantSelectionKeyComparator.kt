package com.bririro.data.preferences

import kotlin.comparisons.compareValues

/**
 * Orders VOD variant entries by key alone, ascending in natural String order.
 */
internal class VodVariantSelectionKeyComparator : Comparator<Map.Entry<String, *>> {
    override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int = compareValues(a.key, b.key)
}
