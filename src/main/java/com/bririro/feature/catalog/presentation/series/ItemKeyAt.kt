package com.bririro.feature.catalog.presentation.series

/** Maps a list index to the key of the item at that index. */
internal class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    public override fun invoke(index: Int): Any? = key(items[index])
}
