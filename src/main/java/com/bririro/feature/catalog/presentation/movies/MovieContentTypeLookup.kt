/*
 * Adapts a per-movie content-type function into an index-based lookup over the given movie list.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MovieContentTypeLookup(
    private val contentType: (com.bririro.domain.model.Movie) -> Any?,
    private val items: List<com.bririro.domain.model.Movie>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
