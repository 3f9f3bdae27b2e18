/*
 * Singleton function that ignores its argument and returns null for every input.
 */
package com.bririro.feature.catalog.presentation.movies

object MoviesVodClassicItemsDefault1 : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
