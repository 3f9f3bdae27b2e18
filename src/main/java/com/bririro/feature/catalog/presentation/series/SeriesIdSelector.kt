/*
 * Maps a series to its id, typed as Any for untyped key selectors.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/* synthetic */ object SeriesIdSelector : (Series) -> Any {
    override fun invoke(it: Series): Any {
        return it.id
    }
}
