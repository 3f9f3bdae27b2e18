/*
 * Wraps a SeriesViewModel as a function that passes a series to its moveItemUp method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class MoveItemUpReference(
    private val receiver: SeriesViewModel
) : (Series) -> Unit {
    override fun invoke(series: Series) {
        receiver.moveItemUp(series)
    }
}
