/*
 * Stateless function object returning each movie's id as an untyped value.
 */
package com.bririro.feature.catalog.presentation.movies

internal object MovieIdSelectorSecond : (com.bririro.domain.model.Movie) -> Any? {
    override fun invoke(movie: com.bririro.domain.model.Movie): Any? = movie.id
}
