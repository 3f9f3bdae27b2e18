/*
 * Draws the settings screen's overlays inside a Box: a snackbar host pinned to the bottom center,
 * the caller-supplied recording browser while its dialog flag is set, and the other settings
 * dialogs.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxScope.SettingsScreenOverlays(
    snackbarHostState: SnackbarHostState,
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    context: Context,
    scope: CoroutineScope,
    dialogState: SettingsScreenDialogState,
    recordingBrowserContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes only to the snackbar host; the BoxScope receiver is what allows
    // align here.
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 16.dp),
    )

    // Nothing is drawn for the browser while the flag is false.
    if (dialogState.showRecordingBrowserDialog) {
        recordingBrowserContent()
    }

    // Cancelling a sync from a dialog calls the view model's cancelSync.
    SettingsScreenDialogs(
        uiState = uiState,
        viewModel = viewModel,
        context = context,
        coroutineScope = scope,
        dialogState = dialogState,
        onCancelSync = { viewModel.cancelSync() },
    )
}
