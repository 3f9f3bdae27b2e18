/*
 * A key function that ignores its item; its Void? return type allows only null.
 */
package com.bririro.feature.catalog.presentation.dashboard

private object FavoriteChannelsRowNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
