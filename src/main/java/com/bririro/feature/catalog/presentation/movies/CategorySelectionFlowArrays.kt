/*
 * Supplies combineInternal with a new nullable array that holds one slot per combined flow.
 */
package com.bririro.feature.catalog.presentation.movies

import kotlinx.coroutines.flow.Flow

class CategorySelectionFlowArrays(
    private val flows: Array<Flow<*>>
) : () -> Array<Any?> {
    override operator fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
