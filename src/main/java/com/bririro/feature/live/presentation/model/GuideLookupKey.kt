package com.bririro.feature.live.presentation.model

import com.bririro.domain.model.Channel

/**
 * The key a channel's programmes are kept under in the guide: its EPG id, or its stream id when it
 * has none; null for a channel with neither.
 */
fun Channel.guideLookupKey(): String? =
    epgChannelId?.takeIf { it.isNotBlank() } ?: streamId.takeIf { it > 0 }?.toString()
