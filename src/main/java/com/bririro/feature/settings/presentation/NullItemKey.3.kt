package com.bririro.feature.settings.presentation

/**
 * Ignores its argument and always returns null, whatever item is passed.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
