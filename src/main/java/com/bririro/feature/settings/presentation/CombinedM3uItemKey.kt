/*
 * Turns a per-item key lambda into an index lookup over the given list.
 */
package com.bririro.feature.settings.presentation

private class CombinedM3uItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
