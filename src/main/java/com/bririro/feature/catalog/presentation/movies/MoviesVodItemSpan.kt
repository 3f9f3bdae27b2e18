/*
 * Adapts a per-item grid span function, written as an extension on LazyGridItemSpanScope, into the
 * index-based form that takes the scope and an index.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

@Suppress("UNUSED_PARAMETER")
class MoviesVodItemSpan(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed as the extension receiver, and index must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
