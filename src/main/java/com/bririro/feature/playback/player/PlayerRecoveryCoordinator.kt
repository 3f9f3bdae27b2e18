package com.bririro.feature.playback.player

import com.bririro.player.PlayerError
import com.bririro.player.playback.PlaybackErrorCategory
import javax.inject.Inject

/**
 * Which recovery a playback error calls for and what the notice offers.
 */
class PlayerRecoveryCoordinator @Inject constructor() {
    val recoveryActions = mutableListOf<String>()

    /** Set once playback was retried on the software decoders; preference changes leave them then. */
    var retriedWithSoftwareDecoder = false

    fun recoveryTypeOf(error: PlayerError): PlayerRecoveryType = when (error.category) {
        PlaybackErrorCategory.NETWORK, PlaybackErrorCategory.HTTP_SERVER, PlaybackErrorCategory.LIVE_WINDOW -> PlayerRecoveryType.NETWORK
        PlaybackErrorCategory.HTTP_AUTH -> PlayerRecoveryType.AUTH
        PlaybackErrorCategory.HTTP_NOT_FOUND, PlaybackErrorCategory.SOURCE -> PlayerRecoveryType.SOURCE
        PlaybackErrorCategory.DECODER -> PlayerRecoveryType.DECODER
        PlaybackErrorCategory.UNKNOWN -> PlayerRecoveryType.UNKNOWN
    }

    fun actionsFor(type: PlayerRecoveryType, hasLastChannel: Boolean): List<PlayerNoticeAction> = buildList {
        add(PlayerNoticeAction.RETRY)
        if (hasLastChannel && type != PlayerRecoveryType.AUDIO_FOCUS) add(PlayerNoticeAction.LAST_CHANNEL)
        if (type == PlayerRecoveryType.SOURCE) add(PlayerNoticeAction.OPEN_GUIDE)
        add(PlayerNoticeAction.DISMISS)
    }
}
