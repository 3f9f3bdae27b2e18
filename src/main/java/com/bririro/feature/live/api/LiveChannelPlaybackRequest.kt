/*
 * Bundles a channel with optional category, provider, combined-profile filters and return route
 * for starting live playback.
 */
package com.bririro.feature.live.api

import com.bririro.domain.model.Channel

data class LiveChannelPlaybackRequest(
    val channel: Channel,
    val categoryId: Long?,
    val providerId: Long?,
    val isVirtual: Boolean,
    val combinedProfileId: Long?,
    val combinedSourceFilterProviderId: Long?,
    val returnRoute: String?
)
