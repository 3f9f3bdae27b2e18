/*
 * Holds one series so that a no-argument callback can hand it to onShowDialog.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/* synthetic */ class SeriesInfoClick(
    private val onShowDialog: (Series) -> Unit,
    private val series: Series,
) : () -> Unit {
    override fun invoke() {
        onShowDialog(series)
    }
}
