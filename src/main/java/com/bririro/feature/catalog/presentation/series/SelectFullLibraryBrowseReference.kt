/*
 * Wraps a SeriesViewModel as a no-argument function that calls its selectFullLibraryBrowse method.
 */
package com.bririro.feature.catalog.presentation.series

private class SelectFullLibraryBrowseReference(
    private val receiver: SeriesViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.selectFullLibraryBrowse()
    }
}
