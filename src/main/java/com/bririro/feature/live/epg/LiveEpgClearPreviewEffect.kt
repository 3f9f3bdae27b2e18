/*
 * Clears the view model's preview when this composable leaves composition or the view model
 * instance changes.
 */
package com.bririro.feature.live.epg

import androidx.compose.runtime.Composable

@Composable
internal fun LiveEpgClearPreviewEffect(
    viewModel: EpgViewModel
) {
    androidx.compose.runtime.DisposableEffect(viewModel) {
        onDispose { viewModel.clearPreview() }
    }
}
