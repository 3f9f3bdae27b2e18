/*
 * Names four library lenses; MovieLibraryLensDependencies carries a source list for each.
 */
package com.bririro.feature.catalog.presentation.movies

enum class MovieLibraryLens {
    FAVORITES,
    CONTINUE,
    TOP_RATED,
    FRESH
}
