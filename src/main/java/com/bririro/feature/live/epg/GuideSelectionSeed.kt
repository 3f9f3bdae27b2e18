package com.bririro.feature.live.epg

/**
 * It has the same category, time and flag fields as GuideSelectionRequest, without the parental
 * level or unlocked ids.
 */
private data class GuideSelectionSeed(
    val requestedCategoryId: Long,
    val anchorTime: Long,
    val favoritesOnly: Boolean,
    val isStartupSelection: Boolean
)
