/*
 * Wraps a SeriesViewModel as a function that passes a series to its moveItemDown method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class MoveItemDownReference(
    private val receiver: SeriesViewModel
) : (Series) -> Unit {
    override fun invoke(series: Series) {
        receiver.moveItemDown(series)
    }
}
