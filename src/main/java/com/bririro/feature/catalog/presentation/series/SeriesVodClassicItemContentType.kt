/*
 * Maps a grid index to a content type by looking up that item and passing it to contentType.
 */
package com.bririro.feature.catalog.presentation.series

/* synthetic */ class SeriesVodClassicItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
