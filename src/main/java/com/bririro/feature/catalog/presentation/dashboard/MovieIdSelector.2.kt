/*
 * Returns a movie's id, typed as Any so it fits a generic key function.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

internal object MovieIdSelector : (Movie) -> Any {
    override fun invoke(item: Movie): Any = item.id
}
