/*
 * Packs four booleans into a list in argument order, the indexed shape SeriesSelectionCollector
 * reads.
 */
package com.bririro.feature.catalog.presentation.series

internal object SeriesFlagsCombiner {
    operator fun invoke(a: Boolean, b: Boolean, c: Boolean, d: Boolean) = listOf(a, b, c, d)
}
