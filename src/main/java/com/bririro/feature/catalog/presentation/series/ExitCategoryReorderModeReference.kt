/*
 * Wraps a SeriesViewModel as a no-argument function that calls its exitCategoryReorderMode method.
 */
package com.bririro.feature.catalog.presentation.series

private class ExitCategoryReorderModeReference(
    private val receiver: SeriesViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.exitCategoryReorderMode()
    }
}
