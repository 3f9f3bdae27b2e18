/*
 * Extension that bundles a list of catalog rows with its category hydration state in one Pair.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.VodCatalogItem
import com.bririro.domain.model.VodCategoryHydration

fun List<VodCatalogItem>.pairRowsWithHydration(
    hydration: VodCategoryHydration
): Pair<List<VodCatalogItem>, VodCategoryHydration> = this to hydration
