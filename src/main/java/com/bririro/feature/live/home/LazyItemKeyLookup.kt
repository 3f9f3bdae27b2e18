/*
 * Gives the key of the item at a list index, throwing when the index is out of range.
 */
package com.bririro.feature.live.home

class LazyItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
