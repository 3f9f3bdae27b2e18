package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.ProviderRepository
import javax.inject.Inject

class PlayerEpgCoordinator @Inject constructor(
    private val epgRepository: EpgRepository,
    private val providerRepository: ProviderRepository
) {
    /** The programme on air now as the channel row carries it; next comes with the guide. */
    fun nowNext(channel: Channel?): PlayerNowNext = PlayerNowNext(nowTitle = channel?.currentProgram?.title)

    /** The channel's guide from the programme on air now to [GUIDE_WINDOW_MS] ahead. */
    suspend fun programsFrom(channel: Channel?, now: Long = System.currentTimeMillis()): List<Program> {
        val key = channel?.epgChannelId?.takeIf { it.isNotBlank() } ?: return emptyList()
        return epgRepository.getProgramsForChannel(channel.providerId, key, now, now + GUIDE_WINDOW_MS)
    }

    private companion object {
        const val GUIDE_WINDOW_MS = 12 * 60 * 60_000L
    }
}
