/*
 * Turns a per-category key function into an index-based key lookup over items, for use as a lazy
 * list key.
 */
package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Category

internal class ReplaceSlotCategoryKeyAt(
    private val key: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
