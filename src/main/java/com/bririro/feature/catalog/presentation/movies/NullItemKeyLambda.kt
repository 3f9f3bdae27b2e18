/*
 * A key function that ignores its item and always returns null.
 */
package com.bririro.feature.catalog.presentation.movies

private object NullItemKeyLambda : (Any) -> Any? {
    override fun invoke(
        item: Any
    ): Any? {
        return null
    }

}
