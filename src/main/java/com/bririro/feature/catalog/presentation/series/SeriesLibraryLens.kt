/*
 * Four library views for series, with no data attached to any constant.
 */
package com.bririro.feature.catalog.presentation.series

enum class SeriesLibraryLens {
    FAVORITES,
    CONTINUE,
    TOP_RATED,
    FRESH;
}
