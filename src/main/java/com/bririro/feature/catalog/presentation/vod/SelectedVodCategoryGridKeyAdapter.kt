/*
 * Maps a lazy list index to a key by applying key to items[index].
 */
package com.bririro.feature.catalog.presentation.vod

private class SelectedVodCategoryGridKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
