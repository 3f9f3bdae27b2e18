/*
 * Maps an index to a content type by applying contentType to the item at that position.
 */
package com.bririro.feature.catalog.presentation.series

internal class OtherItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(value: Int): Any? {
        return contentType(items[value])
    }
}
