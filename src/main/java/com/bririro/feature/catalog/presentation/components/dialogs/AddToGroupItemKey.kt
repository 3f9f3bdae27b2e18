/*
 * Maps a lazy-list index to a key by applying key to items[index]; out-of-range indices throw.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import com.bririro.domain.model.Category

class AddToGroupItemKey(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
