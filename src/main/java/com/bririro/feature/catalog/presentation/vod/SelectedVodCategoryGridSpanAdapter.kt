/*
 * Adapts a per-item span lambda to the grid's (scope, index) shape by looking up items[index] and
 * running span as an extension on the supplied scope.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class SelectedVodCategoryGridSpanAdapter(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(items[index])
}
