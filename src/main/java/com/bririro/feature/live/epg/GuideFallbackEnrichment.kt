/*
 * Fetches fallback guide programs one provider at a time for the given channels. Results are
 * published as partial updates during each fetch and once more at the end.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program

internal suspend fun EpgViewModel.enrichGuideFallback(
    channels: List<Channel>,
    snapshotContext: GuideFallbackContext,
    existingProgramsByChannel: Map<String, List<Program>>
) {
    val fallbackResults = mutableMapOf<String, List<Program>>()
    val channelsByProvider = channels.groupBy { it.providerId }

    for ((providerId, providerChannels) in channelsByProvider) {
        // Channels whose provider cannot be found get no fallback programs.
        val provider = providerRepository.getProvider(providerId) ?: continue
        // Each fetch sees existing programs plus those gathered from earlier providers. Its
        // callback publishes everything gathered so far merged with the current partial set.
        fallbackResults += fetchXtreamGuideFallback(
            provider,
            providerId,
            providerChannels,
            existingProgramsByChannel + fallbackResults,
            snapshotContext.guideWindowStart,
            snapshotContext.guideWindowEnd
        ) { partialPrograms ->
            publishGuideFallbackUpdate(snapshotContext, fallbackResults + partialPrograms)
        }
    }

    // The final publish covers the case where no partial update fired.
    publishGuideFallbackUpdate(snapshotContext, fallbackResults)
}
