/*
 * Orders pairs by first element in natural String order; second elements are ignored, so ties
 * compare equal.
 */
package com.bririro.data.remote.stalker

private class ResolveCategoriesSortComparator() : Comparator<Pair<String, String>> {
    override fun compare(a: Pair<String, String>, b: Pair<String, String>) = compareValues(a.first, b.first)
}
