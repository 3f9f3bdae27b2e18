/*
 * A key function that ignores its argument and always returns null.
 */
package com.bririro.feature.system.presentation.plugins

object PluginsItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
