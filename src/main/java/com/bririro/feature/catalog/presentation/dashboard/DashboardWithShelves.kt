/*
 * Returns a copy of the snapshot with only its shelf list replaced.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.AppHomeDashboardShelf

private fun DashboardSnapshot.withShelves(shelves: List<AppHomeDashboardShelf>) =
    copy(homeDashboardShelves = shelves)
