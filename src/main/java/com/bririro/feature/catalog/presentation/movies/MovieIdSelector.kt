/*
 * Supplies a movie's id through a stateless selector object.
 */
package com.bririro.feature.catalog.presentation.movies

internal object MovieIdSelector : (com.bririro.domain.model.Movie) -> Any? {
    override fun invoke(movie: com.bririro.domain.model.Movie): Any? = movie.id
}
