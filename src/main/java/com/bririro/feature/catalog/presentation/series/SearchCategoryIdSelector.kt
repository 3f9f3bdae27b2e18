/*
 * Maps a series to its category id, or null when it is unset.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object SearchCategoryIdSelector : (Series) -> Long? {
    override fun invoke(series: Series): Long? = series.categoryId
}
