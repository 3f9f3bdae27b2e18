/*
 * Binds one channel to a click callback as a function with no parameters, so invoking it reports
 * that channel.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel

internal class FavoriteChannelClick(
    private val onChannelClick: (Channel) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() = onChannelClick(channel)
}
