/*
 * Builds detail-screen presentation hints from movie and series models by copying their provider,
 * grouping, variant and duplicate-confidence fields.
 */
package com.bririro.app.navigation

import com.bririro.domain.model.Movie
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.Series
import com.bririro.domain.model.SeriesDetailPresentationHint

/**
 * Returns null for a movie with no variants, so no hint is created; otherwise the four fields are
 * copied into the hint as they are.
 */
internal fun Movie.toMovieDetailPresentationHint(): MovieDetailPresentationHint? {
    if (variants.isEmpty()) return null
    return MovieDetailPresentationHint(
        providerId = providerId,
        logicalGroupId = logicalGroupId,
        variants = variants,
        duplicateConfidence = duplicateConfidence
    )
}

/**
 * Follows the same rule as the movie version: an empty variants list yields null.
 */
internal fun Series.toSeriesDetailPresentationHint(): SeriesDetailPresentationHint? {
    if (variants.isEmpty()) return null
    return SeriesDetailPresentationHint(
        providerId = providerId,
        logicalGroupId = logicalGroupId,
        variants = variants,
        duplicateConfidence = duplicateConfidence
    )
}
