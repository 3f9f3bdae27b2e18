package com.bririro.feature.catalog.navigation

import com.bririro.feature.catalog.presentation.movies.MovieDetailViewModel

object CatalogRoutePatterns {
    const val HOME: String = "home"
    const val QUERY_ARG: String = "query"

    /**
     * The query is optional: "search" opens empty, "search?query=x" (also the search deep link)
     * opens with x searched.
     */
    const val SEARCH: String = "search?$QUERY_ARG={$QUERY_ARG}"
    const val FAVORITES: String = "favorites"
    const val CATEGORY_ARG: String = "category"

    /** The category is optional: "movies" opens on the rows, "movies?category=x" on category x's grid (series alike). */
    const val MOVIES: String = "movies?$CATEGORY_ARG={$CATEGORY_ARG}"
    const val VOD: String = "vod"
    const val MOVIE_DETAIL: String = "movie_detail/{${MovieDetailViewModel.PROVIDER_ID_ARG}}/{${MovieDetailViewModel.MOVIE_ID_ARG}}"

    fun movieDetail(providerId: Long, movieId: Long): String = "movie_detail/$providerId/$movieId"
    const val SERIES: String = "series?$CATEGORY_ARG={$CATEGORY_ARG}"

    fun movies(category: String): String = "movies?$CATEGORY_ARG=${android.net.Uri.encode(category)}"

    fun series(category: String): String = "series?$CATEGORY_ARG=${android.net.Uri.encode(category)}"
    const val SERIES_ID_ARG: String = "seriesId"
    const val SERIES_DETAIL: String = "series_detail/{$SERIES_ID_ARG}"
}

/**
 * The base routes of the catalog graph. Add any new route here as well as in CatalogRoutePatterns.
 */
fun catalogGraphRoutes(): List<String> = listOf("home", "search", "favorites", "movies", "movie_detail", "series", "series_detail", "vod")
