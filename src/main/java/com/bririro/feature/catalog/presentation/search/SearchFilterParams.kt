/*
 * Bundles provider, query, tab, level and unlocked category ids into one comparable value.
 */
package com.bririro.feature.catalog.presentation.search

import com.bririro.domain.model.LegacyProvider

private data class SearchFilterParams(
    val provider: LegacyProvider?,
    val query: String,
    val tab: SearchTab,
    val level: Int,
    val unlockedCategoryIds: Set<Long>
)
