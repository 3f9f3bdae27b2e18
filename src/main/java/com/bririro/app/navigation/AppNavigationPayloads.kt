/*
 * Declares how navigation payloads are read from a back stack entry.
 */
package com.bririro.app.navigation

import androidx.navigation.NavBackStackEntry
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.SeriesDetailPresentationHint

/**
 * Each method can return null, so callers must handle an entry that carries no payload of that
 * kind; implementations decide how the value is read.
 */
internal interface AppNavigationPayloads {
    fun consumePlayerRequest(entry: NavBackStackEntry): PlayerNavigationRequest?
    fun consumeMoviePresentationHint(entry: NavBackStackEntry): MovieDetailPresentationHint?
    fun consumeSeriesPresentationHint(entry: NavBackStackEntry): SeriesDetailPresentationHint?
}
