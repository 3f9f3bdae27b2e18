package com.bririro.data.preferences

import kotlin.comparisons.compareValues

/**
 * Orders variant entries by key in ascending natural String order and ignores values, so "a" comes
 * before "b".
 */
internal class LiveVariantSelectionKeyComparator : Comparator<Map.Entry<String, *>> {
    override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int = compareValues(a.key, b.key)
}
