/*
 * Binds one channel to a replace callback so the pair can be invoked later with no arguments.
 */
package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Channel

internal class ReplaceChannelAction(
    private val onReplace: (Channel) -> Unit,
    private val channel: Channel
) : () -> Unit {
    override fun invoke() {
        onReplace(channel)
    }
}
