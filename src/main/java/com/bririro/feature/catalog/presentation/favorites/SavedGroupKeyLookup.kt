/*
 * Maps a list index to a key by applying `key` to `items[index]`. The index must lie within
 * `items`.
 */
package com.bririro.feature.catalog.presentation.favorites

class SavedGroupKeyLookup(
  private val key: (item: kotlin.Any) -> kotlin.Any,
  private val items: kotlin.collections.List<kotlin.Any>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any> {
  override fun invoke(index: kotlin.Int): kotlin.Any {
    return key(items[index])
  }
}
