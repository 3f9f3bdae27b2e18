/*
 * Bundles the dashboard's content shelves, live context, catalog counts, home shelves and an
 * optional update notice into one value; as a data class, two snapshots with equal fields compare
 * equal.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

/**
 * The pinned category maps default to empty, so callers with no pinned movie or series categories
 * can leave them out.
 */
internal data class DashboardSnapshot(
    val shelves: DashboardContentShelves,
    val liveContext: DashboardLiveContext,
    val liveChannelCount: Int,
    val movieCount: Int,
    val seriesCount: Int,
    val homeDashboardShelves: List<AppHomeDashboardShelf>,
    val updateNotice: DashboardUpdateNotice?,
    val pinnedMovieCategories: Map<String, List<Movie>> = emptyMap(),
    val pinnedSeriesCategories: Map<String, List<Series>> = emptyMap(),
)
