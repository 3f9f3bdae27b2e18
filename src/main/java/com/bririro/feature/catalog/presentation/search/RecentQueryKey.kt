/*
 * Returns the caller's key for the recent query at the given index.
 */
package com.bririro.feature.catalog.presentation.search

private class RecentQueryKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
