/*
 * Compose effect result that calls releasePlayersForBackground on the view model once the owning
 * effect is disposed.
 */
package com.bririro.feature.playback.multiview

import androidx.compose.runtime.DisposableEffectResult

internal class ReleasePlayersOnDispose(
    private val viewModel: MultiViewViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.releasePlayersForBackground()
    }
}
