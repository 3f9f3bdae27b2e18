/*
 * Turns a per-item content-type function into an index-based one over items.
 */
package com.bririro.feature.settings.parental

internal class ParentalControlGroupItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
