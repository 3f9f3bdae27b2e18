/*
 * A key function that returns null for every item it is given.
 */
package com.bririro.feature.catalog.presentation.vod

private object VodModernShelvesDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
