/*
 * Groups the three text labels for the live guide preview.
 */
package com.bririro.feature.live.presentation.epg

data class LiveGuidePreviewLabels(
    val title: String,
    val placeholderTitle: String,
    val noSchedule: String
)
