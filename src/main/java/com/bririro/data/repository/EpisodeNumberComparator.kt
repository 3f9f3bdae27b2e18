/*
 * Orders episodes by ascending episodeNumber; equal numbers compare as 0, leaving tie order to the
 * sort.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Episode
import java.util.Comparator

private class EpisodeNumberComparator : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(a.episodeNumber, b.episodeNumber)
}
