/*
 * Wraps the view model's clear-recent-queries call as a no-argument function object.
 */
package com.bririro.feature.catalog.presentation.search

internal class ClearRecentQueriesHandler(
    private val viewModel: SearchViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentQueries()
    }
}
