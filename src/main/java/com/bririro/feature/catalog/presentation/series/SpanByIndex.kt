/*
 * Adapts a per-item span function for a lazy grid to take an index. It looks up items[index] and
 * passes the grid scope through unchanged.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class SpanByIndex(
    private val span: (
        LazyGridItemSpanScope,
        Any?
    ) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
