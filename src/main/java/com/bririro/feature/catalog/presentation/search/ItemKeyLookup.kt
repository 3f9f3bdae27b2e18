package com.bririro.feature.catalog.presentation.search

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list access throws; the key is never null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
