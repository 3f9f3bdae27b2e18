package com.bririro.app.navigation

import com.bririro.core.navigation.AppDestination
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType

/**
 * The catalog layout and last split catalog type decide whether unified VOD or a
 * type-specific catalog is shown. Redirecting from VOD to a type-specific catalog
 * only happens once the split preference is ready.
 */
internal fun resolveCatalogDestination(
    layout: CatalogLayout?,
    requested: AppDestination,
    lastSplitCatalogType: ContentType,
    splitPreferenceReady: Boolean
): AppDestination? = when {
    // Without SPLIT layout, including a null layout, Movies and Series redirect to unified Vod.
    layout != CatalogLayout.SPLIT && requested in setOf(
        AppDestination.Movies,
        AppDestination.Series
    ) -> AppDestination.Vod
    // Until the split preference is ready, Vod is returned unchanged.
    layout == CatalogLayout.SPLIT && requested == AppDestination.Vod && splitPreferenceReady -> {
        // Any value other than SERIES falls back to Movies.
        if (lastSplitCatalogType == ContentType.SERIES) {
            AppDestination.Series
        } else {
            AppDestination.Movies
        }
    }
    else -> requested
}
