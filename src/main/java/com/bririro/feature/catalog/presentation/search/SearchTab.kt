/*
 * Defines the four search tabs, ALL, LIVE, MOVIES and SERIES, each holding its title's string
 * resource id.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.annotation.StringRes
import com.bririro.feature.catalog.R

enum class SearchTab(@StringRes val titleRes: Int) {
    ALL(R.string.search_all),
    LIVE(R.string.search_live_tv),
    MOVIES(R.string.search_movies),
    SERIES(R.string.search_series)
}
