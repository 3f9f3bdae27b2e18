/*
 * Turns a per-category content-type function into the index-based form that lazy lists use, by
 * looking the category up in items.
 */
package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Category

internal class ReplaceSlotCategoryContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws, as List.get does.
        return contentType(items.get(index))
    }
}
