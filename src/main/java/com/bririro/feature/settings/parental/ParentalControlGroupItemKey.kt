/*
 * Turns a per-item key function into an index-based one, reading items[index].
 */
package com.bririro.feature.settings.parental

internal class ParentalControlGroupItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
