/*
 * Identifies a guide by stream id or optional guide channel id; limit defaults to 4.
 */
package com.bririro.domain.provider

data class GuideRequest(
    val streamId: Long,
    val epgChannelId: String? = null,
    val limit: Int = 4
)
