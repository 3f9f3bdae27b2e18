/*
 * Turns an item-based key function into an index-based one by applying key to items[index].
 */
package com.bririro.feature.catalog.presentation.movies

@Suppress("UNUSED_PARAMETER")
class MoviesVodItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
