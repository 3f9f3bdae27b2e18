/*
 * Produces a sort key for a combined category: the lowest priority among the member providers its
 * bindings refer to.
 */
package com.bririro.data.repository

import com.bririro.domain.model.CombinedCategory
import com.bririro.domain.model.CombinedM3uProfileMember

private class CategoryPrioritySelector(
    private val memberProviders: List<CombinedM3uProfileMember>
) : (CombinedCategory) -> Comparable<*> {
    override fun invoke(category: CombinedCategory): Comparable<*> {
        // A binding whose provider is not a member, or a category with no bindings, counts as
        // Int.MAX_VALUE and so sorts last.
        return category.bindings.minOfOrNull { binding ->
            memberProviders.firstOrNull { it.providerId == binding.providerId }?.priority ?: Int.MAX_VALUE
        } ?: Int.MAX_VALUE
    }
}
