/*
 * Replaces each channel's cached programs: for every map entry, that channel's stored programs for
 * the provider are deleted, then its new programs are inserted.
 */
package com.bririro.data.repository

import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.Program

internal suspend fun ProviderRepositoryImpl.cacheProgramsForChannelsBlock(
    programsByChannel: Map<String, List<Program>>,
    providerId: Long
) {
    programsByChannel.forEach { (channelId, programs) ->
        programDao.deleteForChannel(providerId, channelId)
        // A channel with an empty list ends up with no cached rows.
        programDao.insertAll(programs.map { it.toEntity().copy(providerId = providerId) })
    }
}
