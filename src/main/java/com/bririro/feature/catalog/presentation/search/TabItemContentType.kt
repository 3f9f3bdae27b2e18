/*
 * Looks up items[index] and returns contentType for that tab; out-of-range indexes throw.
 */
package com.bririro.feature.catalog.presentation.search

private class TabItemContentType(
    private val contentType: (SearchTab) -> Any?,
    private val items: List<SearchTab>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
