package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.ProviderRepository
import javax.inject.Inject

class PlayerEpgCoordinator @Inject constructor(
    private val epgRepository: EpgRepository,
    private val providerRepository: ProviderRepository
) {
    /** The programme on air now as the channel row carries it; next comes with the guide. */
    fun nowNext(channel: Channel?): PlayerNowNext = PlayerNowNext(nowTitle = channel?.currentProgram?.title)
}
