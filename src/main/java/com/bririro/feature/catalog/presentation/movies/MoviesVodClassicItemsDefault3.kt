/*
 * Converts an item-based grid span function into the index-based form a lazy grid takes, resolving
 * each index through items and passing the same scope on to span.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MoviesVodClassicItemsDefault3(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>,
) : kotlin.jvm.functions.Function2<LazyGridItemSpanScope, kotlin.Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
