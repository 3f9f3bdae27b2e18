/*
 * Supplies combineInternal with a fresh null-filled array holding one slot for each source flow,
 * so its size always equals the number of flows.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow

class MovieDependenciesArrayFactory(
    private val flows: Array<Flow<*>>
) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls<Any?>(flows.size)
}
