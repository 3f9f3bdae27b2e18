/*
 * Turns a flow of nullable category hydration rows into VodCategoryHydration values; each collect
 * subscribes upstream once and maps every emission, nulls included, through
 * CategoryHydrationMapCollector.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryHydrationFlow(
    private val upstream: Flow<SeriesCategoryHydrationEntity?>
) : Flow<VodCategoryHydration?> {
    override suspend fun collect(collector: FlowCollector<VodCategoryHydration?>) {
        upstream.collect(CategoryHydrationMapCollector(collector))
    }
}
