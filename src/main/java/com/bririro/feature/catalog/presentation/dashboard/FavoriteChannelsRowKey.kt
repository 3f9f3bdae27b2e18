/*
 * Turns a per-item key function into a key lookup by index over the items.
 */
package com.bririro.feature.catalog.presentation.dashboard

private class FavoriteChannelsRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
