/*
 * Index-based key lookup for channel rows that applies key to the item at the index.
 */
package com.bririro.feature.playback.multiview

internal class ReplaceSlotChannelKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
