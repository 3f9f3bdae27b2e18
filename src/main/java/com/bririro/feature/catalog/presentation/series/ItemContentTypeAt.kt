package com.bririro.feature.catalog.presentation.series

/** Maps a list index to the content type of the item at that index. */
internal class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws before contentType is called.
     */
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
