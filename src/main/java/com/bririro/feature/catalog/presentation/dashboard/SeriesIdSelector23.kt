/*
 * Maps a series to its id, which comes back as a Long through the Any? return type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

private object SeriesIdSelector23 : (Series) -> Any?  {
    override fun invoke(it: Series): Long = it.id
}
