/*
 * Maps a grid index to the key that key gives for the Series at that index.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class SeriesVodKeyFunction(
    private val key: (Series) -> Any,
    private val items: List<Series>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
