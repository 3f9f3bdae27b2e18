/*
 * Immutable holder pairing one provider id with favorites, playback history, and the top-rated and
 * fresh series lists, which go with it as one value.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Favorite
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series

internal data class SeriesLibraryLensDependencies(
    val providerId: Long,
    val allFavorites: List<Favorite>,
    val history: List<PlaybackHistory>,
    val topRated: List<Series>,
    val fresh: List<Series>
)
