package com.bririro.feature.settings.presentation

/**
 * Ignores its argument and always returns null, whatever item is passed: every item gets a null
 * key, so the list supplies no explicit keys.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
