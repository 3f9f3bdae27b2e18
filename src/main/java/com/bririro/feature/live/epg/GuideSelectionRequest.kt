/*
 * Private immutable holder pairing a requested category id and anchor time with filter and
 * parental-control fields.
 */
package com.bririro.feature.live.epg

private data class GuideSelectionRequest(
    val requestedCategoryId: Long,
    val anchorTime: Long,
    val favoritesOnly: Boolean,
    val parentalControlLevel: Int,
    val unlockedCategoryIds: Set<Long>,
    val isStartupSelection: Boolean
)
