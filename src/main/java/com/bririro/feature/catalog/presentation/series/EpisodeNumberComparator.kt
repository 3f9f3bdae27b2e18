/*
 * Orders episodes by ascending episode number through compareValues, returning zero when the
 * numbers are equal.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

internal class EpisodeNumberComparator : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(a.episodeNumber, b.episodeNumber)
}
