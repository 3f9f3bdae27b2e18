/*
 * Holds series name, season number and episode number as strings.
 */
package com.bririro.feature.live.home

internal data class LiveM3uAssignmentDraft(
    val seriesName: String,
    val seasonNumber: String,
    val episodeNumber: String
)
