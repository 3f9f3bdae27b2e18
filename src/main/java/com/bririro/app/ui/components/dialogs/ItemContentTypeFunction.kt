package com.bririro.app.ui.components.dialogs

import com.bririro.domain.model.Category

/** Maps a list index to the content type of the category at that index. */
class ItemContentTypeFunction(
    private val contentType: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
