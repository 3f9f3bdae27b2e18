/*
 * Turns a per-item key function into a per-index one by reading items[index]; an out-of-range
 * index throws.
 */
package com.bririro.feature.catalog.presentation.vod

private class VodItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
