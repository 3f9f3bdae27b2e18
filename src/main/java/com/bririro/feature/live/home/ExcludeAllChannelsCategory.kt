/*
 * Removes the category with id -1000000 from a CategorySelectionContext unless keepCategory is
 * true.
 */
package com.bririro.feature.live.home

class ExcludeAllChannelsCategory {
    operator fun invoke(context: CategorySelectionContext, keepCategory: Boolean): CategorySelectionContext {
        if (keepCategory) return context
        // Every entry with that id is removed, and the rest keep their order.
        return context.copy(
                    categories = context.categories.filter { it.id != -1000000L }
                )
    }
}
