package com.bririro.feature.catalog.presentation.series

/**
 * Always returns null for every item, whatever its value.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
