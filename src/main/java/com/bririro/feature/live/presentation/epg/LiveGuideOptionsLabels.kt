/*
 * Groups the five text labels for the live guide options.
 */
package com.bririro.feature.live.presentation.epg

data class LiveGuideOptionsLabels(
    val title: String,
    val showAppNavigation: String,
    val cancel: String,
    val manageEpgMatch: String,
    val refreshGuide: String
)
