package com.bririro.feature.settings.presentation

/**
 * Maps every item to null, whatever its input.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
