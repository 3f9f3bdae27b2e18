/*
 * Wraps a comparator and breaks its ties by the length of each variant's original name, with
 * shorter names first.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LiveChannelVariant

internal class NameLengthComparator<T : LiveChannelVariant>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val baseResult = comparator.compare(a, b)
        if (baseResult != 0) return baseResult
        return compareValues(a.originalName.length, b.originalName.length)
    }
}
