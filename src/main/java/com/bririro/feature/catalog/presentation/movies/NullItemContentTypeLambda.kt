/*
 * A content-type function that ignores its item and always returns null.
 */
package com.bririro.feature.catalog.presentation.movies

private object NullItemContentTypeLambda : (Any) -> Any? {
    override fun invoke(
        item: Any
    ): Any? {
        return null
    }

}
