/*
 * Expression form of the same lookup: contentType applied to the item at index.
 */
package com.bririro.feature.catalog.presentation.movies

private class ListItemContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
