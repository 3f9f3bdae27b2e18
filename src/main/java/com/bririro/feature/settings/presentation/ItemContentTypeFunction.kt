/*
 * Turns a per-item content-type lambda into an index lookup over items.
 */
package com.bririro.feature.settings.presentation

class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
