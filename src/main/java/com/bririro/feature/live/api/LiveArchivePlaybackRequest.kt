package com.bririro.feature.live.api

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

/**
 * Bundles what is needed to play a programme from the channel's archive (catch-up).
 */
data class LiveArchivePlaybackRequest(
    val channel: Channel,
    val program: Program,
    val categoryId: Long?,
    val isVirtual: Boolean,
    val combinedProfileId: Long?,
    val returnRoute: String?
)
