/*
 * A content-type function that returns null for every item, null included, so no item gets a type.
 */
package com.bririro.feature.catalog.presentation.vod

private object VodNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
