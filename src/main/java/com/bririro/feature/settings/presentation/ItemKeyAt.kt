/*
 * Maps a list index to a key by applying the key function to that item.
 */
package com.bririro.feature.settings.presentation

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int,Any?> {
    override fun invoke(p1:Int):Any? = key(items[p1])
}
