/*
 * Maps an index to a key by applying key to the item at that position.
 */
package com.bririro.feature.catalog.presentation.series

internal class OtherItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(value: Int): Any? {
        return key(items[value])
    }
}
