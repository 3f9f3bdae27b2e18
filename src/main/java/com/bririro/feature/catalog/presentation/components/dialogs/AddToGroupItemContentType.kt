/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import com.bririro.domain.model.Category

class AddToGroupItemContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
