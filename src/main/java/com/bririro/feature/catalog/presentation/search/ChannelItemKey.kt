/*
 * Maps a lazy-list row index to the key that key returns for that entry of items.
 */
package com.bririro.feature.catalog.presentation.search

import kotlin.jvm.functions.Function1

internal class ChannelItemKey(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items.get(p1))
    }
}
