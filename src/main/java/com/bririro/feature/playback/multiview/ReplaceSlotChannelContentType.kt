/*
 * Index-based content-type lookup for channel rows: it fetches the item at the index and applies
 * contentType.
 */
package com.bririro.feature.playback.multiview

internal class ReplaceSlotChannelContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
