/*
 * Maps a series to its category name, which may be null.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object SearchCategoryNameSelector : (Series) -> String? {
    override fun invoke(series: Series): String? = series.categoryName
}
