/*
 * Returns a movie's id, widened to Any, as a reusable function object.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private object MovieIdSelectorAlt : (Movie) -> Any {
    override fun invoke(it: Movie): Any = it.id
}
