/*
 * Sorts pairs by their second element, largest first, after casting both to Comparable<Any>, so
 * scores need mutually comparable types.
 */
package com.bririro.data.repository

internal class RecommendationPairScoreDescendingComparator<T> : Comparator<Pair<T, Comparable<*>>> {
    override fun compare(o1: Pair<T, Comparable<*>>, o2: Pair<T, Comparable<*>>): Int =
        @Suppress("UNCHECKED_CAST")
        compareValues(
            (o2.second as Comparable<Any>),
            (o1.second as Comparable<Any>)
        )
}
