/*
 * Maps a movie to its id, which comes back as a Long through the Any? return type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private object MovieIdSelector29 : (Movie) -> Any?  {
    override fun invoke(it: Movie): Long = it.id
}
