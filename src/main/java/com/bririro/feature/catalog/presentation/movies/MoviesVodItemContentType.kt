/*
 * Adapts an item-based content-type function to the index-based form by passing it items[index].
 */
package com.bririro.feature.catalog.presentation.movies

@Suppress("UNUSED_PARAMETER")
class MoviesVodItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
