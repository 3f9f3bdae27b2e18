package com.bririro.data.repository

import com.bririro.domain.model.ContentType

/**
 * Identifies one playback history entry: a provider's content of one type.
 */
internal data class PlaybackKey(
    val providerId: Long,
    val contentType: ContentType,
    val contentId: Long
)
