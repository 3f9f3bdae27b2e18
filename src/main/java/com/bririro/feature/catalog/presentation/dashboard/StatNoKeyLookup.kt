/*
 * Returns null for every stat item and ignores the value it receives.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal object StatNoKeyLookup : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
