/*
 * Renumbers channels by mode, GROUP as 1 to n by position, HIDDEN as 0 and PROVIDER unchanged,
 * then sanitizes the list for the player and returns it paired with the mode.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ChannelNumberingMode

internal fun sanitizeChannelsForMode(
    list: List<Channel>,
    mode: ChannelNumberingMode,
): Pair<ChannelNumberingMode, List<Channel>> {
    val normalized = when (mode) {
        ChannelNumberingMode.GROUP -> list.mapIndexed { index, channel -> channel.copy(number = index + 1) }
        ChannelNumberingMode.PROVIDER -> list
        ChannelNumberingMode.HIDDEN -> list.map { it.copy(number = 0) }
    }
    return mode to normalized.sanitizedChannelsForPlayer()
}
