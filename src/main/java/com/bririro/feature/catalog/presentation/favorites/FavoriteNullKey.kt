/*
 * Maps every value to a null key, whatever is passed.
 */
package com.bririro.feature.catalog.presentation.favorites

private object FavoriteNullKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
