/*
 * Maps a lazy-list index to a content type by applying `contentType` to `items[index]`. An
 * out-of-range index throws.
 */
package com.bririro.feature.catalog.presentation.favorites

class SavedGroupContentTypeLookup(
  private val contentType: (item: kotlin.Any) -> kotlin.Any?,
  private val items: kotlin.collections.List<kotlin.Any>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
  override fun invoke(index: kotlin.Int): kotlin.Any? {
    return contentType(items[index])
  }
}
