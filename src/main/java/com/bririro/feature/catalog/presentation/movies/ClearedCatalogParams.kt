/*
 * Maps catalog params to a copy with empty provider category counts and zero library count.
 */
package com.bririro.feature.catalog.presentation.movies

internal object ClearedCatalogParams : (MovieCatalogParams) -> MovieCatalogParams {
    override fun invoke(params: MovieCatalogParams): MovieCatalogParams = params.copy(
        providerCategoryCounts = emptyMap(),
        libraryCount = 0
    )
}
