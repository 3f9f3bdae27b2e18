/*
 * Maps a lazy-list index to the content type of the variant at that index.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.VodMovieVariant

class VariantContentTypeLookup(
    private val contentType: (VodMovieVariant) -> Any?,
    private val items: List<VodMovieVariant>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
