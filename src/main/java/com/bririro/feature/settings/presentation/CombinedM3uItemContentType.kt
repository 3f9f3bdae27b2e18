/*
 * Adapts a per-item content-type lambda into an index lookup over a fixed list.
 */
package com.bririro.feature.settings.presentation

private class CombinedM3uItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
