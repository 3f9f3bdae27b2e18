/*
 * Maps a lazy-list index to the key of the variant at that index.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.VodMovieVariant

class VariantKeyLookup(
    private val key: (VodMovieVariant) -> Any,
    private val items: List<VodMovieVariant>,
) : Function1<Int, Any> {
    override fun invoke(it: Int): Any = key(items[it])
}
