/*
 * Orders map entries by ascending integer key and ignores their values.
 */
package com.bririro.data.repository

private class PersistedEpisodeKeyComparator<T> : Comparator<Map.Entry<Int, T?>> {
    override fun compare(o1: Map.Entry<Int, T?>, o2: Map.Entry<Int, T?>): Int =
        compareValues(o1.key, o2.key)
}
