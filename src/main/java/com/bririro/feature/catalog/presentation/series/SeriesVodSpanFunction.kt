/*
 * Adapts a span lambda written per Series to the index-based form the grid calls. It looks up
 * items[index] and passes the same LazyGridItemSpanScope to span.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.bririro.domain.model.Series

internal class SeriesVodSpanFunction(
    private val span: LazyGridItemSpanScope.(Series) -> GridItemSpan,
    private val items: List<Series>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
