/*
 * Packs the four movie flags into a list whose order `FlagsUiStateCollector` destructures by
 * position.
 */
package com.bririro.feature.catalog.presentation.movies

internal fun movieFlagList(
    loadedMovies: Boolean,
    isLoadingMovies: Boolean,
    loadingMoreMovies: Boolean,
    hasMoreMovies: Boolean
): List<Boolean> = listOf(loadedMovies, isLoadingMovies, loadingMoreMovies, hasMoreMovies)
