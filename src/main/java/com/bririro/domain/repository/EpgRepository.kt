package com.bririro.domain.repository

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.model.Result

interface EpgRepository {
    /**
     * Loads the provider's guide from an XMLTV URL.
     */
    suspend fun refreshEpg(providerId: Long, url: String): Result<Unit>

    /**
     * The stored programmes of each channel (by channel id) overlapping startTime..endTime, in start order.
     */
    suspend fun getProgramsForChannels(providerId: Long, channels: List<Channel>, startTime: Long, endTime: Long): Map<Long, List<Program>>

    /** The guide's programmes of one channel (its guide key) that overlap [startTime, endTime), in start order. */
    suspend fun getProgramsForChannel(providerId: Long, epgChannelId: String, startTime: Long, endTime: Long): List<Program>
}
