/*
 * Bundles the category list with its default, last-visited, pinned and hidden live category data
 * into one immutable value.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Category

data class CategorySelectionContext(
    val categories: List<Category>,
    val defaultCategoryId: Long?,
    val lastVisitedCategoryId: Long?,
    val pinnedCategoryIds: Set<Long>,
    val hiddenLiveCategories: List<Category>
)
