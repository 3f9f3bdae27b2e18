/*
 * Turns an item key function into an index-based one by looking up items[index]; an out-of-range
 * index throws.
 */
package com.bririro.feature.catalog.presentation.movies

class MoviesVodClassicItemsDefault2(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
