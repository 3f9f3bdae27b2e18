/*
 * Shared navigation constants: a log tag, plus keys for player requests and for detail
 * presentation hints.
 */
package com.bririro.app.navigation

internal const val APP_NAVIGATION_TAG = "AppNavigation"
internal const val PLAYER_REQUEST_KEY = "player_request"
internal const val MOVIE_DETAIL_PRESENTATION_HINT_KEY = "movie_detail_presentation_hint"
internal const val SERIES_DETAIL_PRESENTATION_HINT_KEY = "series_detail_presentation_hint"
