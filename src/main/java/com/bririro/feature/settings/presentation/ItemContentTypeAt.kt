/*
 * Maps a list index to a content type by applying the given function to the item at that index.
 */
package com.bririro.feature.settings.presentation

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int,Any?> {
    override fun invoke(p1:Int):Any? = contentType(items[p1])
}
