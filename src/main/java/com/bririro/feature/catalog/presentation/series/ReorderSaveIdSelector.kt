/*
 * Maps a series to its id; saveReorder passes it to saveVodReorder as the stream id.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object ReorderSaveIdSelector : (Series) -> Long {
    override fun invoke(series: Series): Long = series.id
}
