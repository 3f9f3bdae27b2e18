package com.bririro.app.ui.components.dialogs

import com.bririro.domain.model.Category

/** Maps a list index to the key of the category at that index. */
class ItemKeyFunction(
    private val key: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
