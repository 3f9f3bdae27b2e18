package com.bririro.data.sync

/**
 * Retry limit per category; the page functions record a literal 3.
 */
private const val STALKER_CATEGORY_RETRY_BUDGET = 3
private const val STALKER_COMPLETE_PAGE_BATCH_SIZE = 200

/**
 * Stores the accepted pages of a portal's VOD categories with their hydration records, for the
 * split layout (films and series in their own categories) and the unified one.
 */
internal class VodCategoryHydrationCoordinator(
    val movieDao: com.bririro.data.local.dao.MovieDao,
    val seriesDao: com.bririro.data.local.dao.SeriesDao,
    val categoryDao: com.bririro.data.local.dao.CategoryDao,
    val vodCatalogEntryDao: com.bririro.data.local.dao.VodCatalogEntryDao,
    val movieCategoryHydrationDao: com.bririro.data.local.dao.MovieCategoryHydrationDao,
    val seriesCategoryHydrationDao: com.bririro.data.local.dao.SeriesCategoryHydrationDao,
    val vodCategoryHydrationDao: com.bririro.data.local.dao.VodCategoryHydrationDao
)
