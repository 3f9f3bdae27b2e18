/*
 * Looks up items[index] and returns contentType for it; out-of-range indexes throw.
 */
package com.bririro.feature.catalog.presentation.search

private class RecentQueryContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
