/*
 * Gives the content type of the item at a list index, throwing when the index is out of range.
 */
package com.bririro.feature.live.home

class LazyItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
