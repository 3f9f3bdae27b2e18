/*
 * A content-type function that returns null for every item.
 */
package com.bririro.feature.catalog.presentation.movies

object NullContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
