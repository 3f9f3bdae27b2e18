/*
 * Wraps the view model's live overlay handler as a plain callback.
 */
package com.bririro.feature.playback.player

/**
 * The bound reference always calls this specific view model instance.
 */
internal fun playerLiveOverlayInteraction(viewModel: PlayerViewModel): () -> Unit =
    viewModel::onLiveOverlayInteraction
