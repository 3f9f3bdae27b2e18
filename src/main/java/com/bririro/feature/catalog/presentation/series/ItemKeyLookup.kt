/*
 * Maps a list index to a key by applying key to that item.
 */
package com.bririro.feature.catalog.presentation.series

internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
