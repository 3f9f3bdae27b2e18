/*
 * Maps an index to the key function's result for that stat, and an out-of-range index throws.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal class StatKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<DashboardStat>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
