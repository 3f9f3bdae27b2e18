/*
 * Maps a grid index to the content type that contentType gives for the Series at that index.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class SeriesVodContentTypeFunction(
    private val contentType: (Series) -> Any?,
    private val items: List<Series>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
