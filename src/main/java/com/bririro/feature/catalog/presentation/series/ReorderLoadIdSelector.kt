/*
 * Maps a series to its own id, as a function object.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object ReorderLoadIdSelector : (Series) -> Long {
    override fun invoke(series: Series): Long = series.id
}
