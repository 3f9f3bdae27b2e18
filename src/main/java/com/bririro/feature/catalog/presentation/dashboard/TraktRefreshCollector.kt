/*
 * Refreshes the view model's Trakt watchlist whenever a non-null value arrives; null values are
 * ignored.
 */
package com.bririro.feature.catalog.presentation.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class TraktRefreshCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) viewModel.traktWatchlist.refresh()
    }
}
