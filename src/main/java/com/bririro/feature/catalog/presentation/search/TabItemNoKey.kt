/*
 * Key function that returns null for any SearchTab.
 */
package com.bririro.feature.catalog.presentation.search

private object TabItemNoKey : (SearchTab) -> Any? {
    override fun invoke(item: SearchTab): Any? = null
}
