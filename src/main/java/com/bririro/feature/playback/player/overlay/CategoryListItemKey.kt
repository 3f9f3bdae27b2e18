/*
 * Builds each row's key by passing the index and its category to the given function.
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Category

internal class CategoryListItemKey(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
