/*
 * Bundles guide results with the current time and schedule coverage figures.
 */
package com.bririro.feature.live.epg

private data class GuideBaseComputation(
    val guideResult: GuideProgramsResult,
    val now: Long,
    val channelsWithSchedule: Int,
    val hasUpcomingData: Boolean
)
