package com.bririro.feature.playback.player

import javax.inject.Inject

/**
 * The channels next to the current one, which the engine may open ahead of a zap.
 */
internal class PlayerPreloadWindowCoordinator @Inject constructor(
    private val playerContentResolver: PlayerContentResolver,
    private val playerProviderCoordinator: PlayerProviderCoordinator,
    private val playerPreparationCoordinator: PlayerPreparationCoordinator
)
