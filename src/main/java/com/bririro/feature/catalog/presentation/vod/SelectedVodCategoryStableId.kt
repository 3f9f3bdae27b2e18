/*
 * Returns a catalog item's stableId unchanged, as a reusable function object.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.VodCatalogItem

private object SelectedVodCategoryStableId : (VodCatalogItem) -> String {
    override fun invoke(item: VodCatalogItem): String = item.stableId
}
