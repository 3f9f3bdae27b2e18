/*
 * Wraps HomeViewModel as a Channel callback that passes each given channel to moveChannelUp.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Channel

internal class MoveChannelUpReference(
    private val viewModel: HomeViewModel
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        viewModel.moveChannelUp(channel)
    }
}
