/*
 * Adapts an item key function to take a list index, applying it to items[index].
 */
package com.bririro.feature.catalog.presentation.series

private class KeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
