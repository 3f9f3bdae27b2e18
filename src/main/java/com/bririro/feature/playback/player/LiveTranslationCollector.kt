/*
 * On each availability emission, asks the shared refresh helper to recompute live-translation
 * availability for the view model.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class LiveTranslationCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(available: Boolean) {
        refreshLiveTranslationAvailability(viewModel)
    }
}
