/*
 * Defines a params-to-params transform type and one instance of it.
 */
package com.bririro.feature.catalog.presentation.series

internal typealias SeriesCatalogParamsCleaner = (SeriesCatalogParams) -> SeriesCatalogParams

/**
 * Zeroes the per-category counts and the library count and keeps every other field.
 */
internal val CleanSeriesCatalogParams: SeriesCatalogParamsCleaner = {
    it.copy(providerCategoryCounts = emptyMap(), libraryCount = 0)
}
