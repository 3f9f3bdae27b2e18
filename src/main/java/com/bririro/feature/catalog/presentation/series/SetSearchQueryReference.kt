/*
 * Wraps a SeriesViewModel as a function that passes a query string to setSearchQuery.
 */
package com.bririro.feature.catalog.presentation.series

private class SetSearchQueryReference(
    private val receiver: SeriesViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.setSearchQuery(query)
    }
}
