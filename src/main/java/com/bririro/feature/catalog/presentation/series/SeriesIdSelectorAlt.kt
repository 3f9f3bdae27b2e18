/*
 * Returns the series id as Any, so it fits a (Series) -> Any selector.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/* synthetic */ object SeriesIdSelectorAlt : (Series) -> Any {
    override fun invoke(it: Series): Any {
        return it.id
    }
}
