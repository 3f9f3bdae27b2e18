/*
 * Writes each emitted parental control level into the view model's level flow without changing or
 * checking it.
 */
package com.bririro.feature.playback.player

import kotlinx.coroutines.flow.FlowCollector

internal class ParentalControlLevelCollector(private val viewModel: PlayerViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.parentalControlLevelFlow.value = value
    }
}
