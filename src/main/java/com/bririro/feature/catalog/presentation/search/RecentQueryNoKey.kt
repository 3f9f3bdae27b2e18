/*
 * Key function that returns null for any recent query.
 */
package com.bririro.feature.catalog.presentation.search

private object RecentQueryNoKey : (String) -> Any? {
    override fun invoke(item: String): Any? = null
}
