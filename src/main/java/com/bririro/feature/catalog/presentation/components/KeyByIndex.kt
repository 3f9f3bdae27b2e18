/*
 * Turns a per-item key function into an index-based lookup over the given items.
 */
package com.bririro.feature.catalog.presentation.components

private class KeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
