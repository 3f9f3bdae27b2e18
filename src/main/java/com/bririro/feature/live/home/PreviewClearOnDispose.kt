/*
 * Returned from a `DisposableEffect` so that leaving composition clears the view model's preview.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.DisposableEffectResult

internal class PreviewClearOnDispose(
    private val viewModel: HomeViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.clearPreview()
    }
}
