/*
 * Returns null for any item, so it can be supplied wherever a nullable per-item function is
 * accepted.
 */
package com.bririro.feature.catalog.presentation.movies

@Suppress("UNUSED_PARAMETER")
object MoviesVodNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
