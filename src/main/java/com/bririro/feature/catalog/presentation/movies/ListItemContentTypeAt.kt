/*
 * Turns an index into the content type of the item there; out-of-range indices throw.
 */
package com.bririro.feature.catalog.presentation.movies

private class ListItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }

}
