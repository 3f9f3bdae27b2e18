/*
 * Filters recent channels through the shared adult-content policy, treating a channel as
 * restricted when it is adult or user-protected.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel
import com.bririro.domain.util.AdultContentVisibilityPolicy

internal fun DashboardViewModel.filterRecentChannels(
    channels: List<Channel>,
    parentalLevel: Int
): List<Channel> {
    return AdultContentVisibilityPolicy.filterForAggregatedSurface(
        channels,
        parentalLevel,
        { it.isAdult || it.isUserProtected }
    )
}
