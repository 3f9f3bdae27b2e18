/*
 * Returns one shared content type for every category row, after indexing the list.
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Category

internal class CategoryListItemContentType(
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = items[index].let { "category" }
}
