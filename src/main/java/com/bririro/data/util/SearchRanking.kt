package com.bririro.data.util

import java.util.Locale

/**
 * Orders search results by how the selected text matches the search, ignoring case: the exact
 * text first, then texts that start with it, then texts with a word that starts with it, then the
 * rest. Ties keep their order.
 */
fun <T> List<T>.rankSearchResults(normalizedSearch: String, selector: (T) -> String): List<T> {
    val search = normalizedSearch.trim().lowercase(Locale.ROOT)
    if (search.isEmpty()) return this
    return sortedBy { item -> searchMatchRank(selector(item).lowercase(Locale.ROOT), search) }
}

@JvmName("rankSearchResultsOf")
fun <T> rankSearchResults(items: List<T>, normalizedSearch: String, selector: (T) -> String): List<T> =
    items.rankSearchResults(normalizedSearch, selector)

private fun searchMatchRank(text: String, search: String): Int = when {
    text == search -> 0
    text.startsWith(search) -> 1
    text.split(' ', '-', ':', '.', '(', '[').any { it.startsWith(search) } -> 2
    else -> 3
}
