/*
 * Routes a channel tap straight to onChannelClick, or parks it as pending and opens the PIN dialog
 * when a PIN is required.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel

private class ChannelClickGate(
    private val onChannelClick: (Channel) -> Unit,
    private val pendingChannelState: MutableState<Channel?>,
    private val showPinDialogState: MutableState<Boolean>
) : (Channel, Boolean) -> Unit {
    override fun invoke(channel: Channel, requiresPin: Boolean) {
        if (requiresPin) {
            // The channel is stored so submitPin can unlock and open it once the PIN is verified.
            pendingChannelState.value = channel
            showPinDialogState.value = true
        } else {
            onChannelClick(channel)
        }
    }
}
