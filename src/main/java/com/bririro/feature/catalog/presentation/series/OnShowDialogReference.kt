/*
 * Wraps a SeriesViewModel as a function that passes a series to its onShowDialog method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

private class OnShowDialogReference(
    private val receiver: SeriesViewModel
) : (Series) -> Unit {
    override fun invoke(series: Series) {
        receiver.onShowDialog(series)
    }
}
