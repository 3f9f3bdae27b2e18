/*
 * Maps an index to the content type that the function gives for that stat, and that type may be
 * null.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal class StatTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<DashboardStat>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
