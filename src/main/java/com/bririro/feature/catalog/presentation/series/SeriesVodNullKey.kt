/*
 * Key function that returns null for every argument, whatever it is.
 */
package com.bririro.feature.catalog.presentation.series

internal object SeriesVodNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
