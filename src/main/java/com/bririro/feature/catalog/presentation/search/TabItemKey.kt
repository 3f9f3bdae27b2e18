/*
 * Returns the caller's key for the tab at the given index.
 */
package com.bririro.feature.catalog.presentation.search

private class TabItemKey(
    private val key: (SearchTab) -> Any,
    private val items: List<SearchTab>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
