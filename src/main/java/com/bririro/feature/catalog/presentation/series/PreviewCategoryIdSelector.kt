/*
 * Maps a series to its category id, or null when it has none.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object PreviewCategoryIdSelector : (Series) -> Long? {
    override fun invoke(series: Series): Long? = series.categoryId
}
