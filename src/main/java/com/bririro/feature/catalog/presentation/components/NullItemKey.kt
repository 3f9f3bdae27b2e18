/*
 * A key function that ignores its item and always returns null.
 */
package com.bririro.feature.catalog.presentation.components

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
