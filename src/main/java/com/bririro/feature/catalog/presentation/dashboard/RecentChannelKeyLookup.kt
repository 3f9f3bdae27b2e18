/*
 * Maps an index to the key function's result for that channel, and an out-of-range index throws.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel

internal class RecentChannelKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
