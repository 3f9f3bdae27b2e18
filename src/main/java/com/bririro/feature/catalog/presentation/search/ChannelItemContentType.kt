/*
 * Maps a lazy-list row index to the content type that contentType returns for that entry of items.
 */
package com.bririro.feature.catalog.presentation.search

import kotlin.jvm.functions.Function1

internal class ChannelItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items.get(p1))
    }
}
