/*
 * Maps an index to the content type that the function gives for that channel, and that type may be
 * null.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel

internal class RecentChannelTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Channel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
