/*
 * Returns a series' id, widened to Any, as a function object.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

private object SeriesIdSelector : (Series) -> Any {
    override fun invoke(it: Series): Any = it.id
}
