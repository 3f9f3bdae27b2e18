/*
 * Shows a dialog with two playback choices, internal and external player, and reports the picked
 * mode through onModeSelected, while Cancel and dismissal both call onDismiss. Each row's tint and
 * text color mark the current mode. ASK_EVERY_TIME has no row of its own. The dialog does not
 * close on selection; that is left to the caller.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.feature.settings.R

@Composable
internal fun ExternalPlaybackModeDialog(
    selectedMode: ExternalPlaybackMode,
    onDismiss: () -> Unit,
    onModeSelected: (ExternalPlaybackMode) -> Unit
) {
    // Only these two modes get rows, so picking the external row sends EXTERNAL_PLAYER even when
    // the stored mode was ASK_EVERY_TIME.
    val modes = listOf(
        ExternalPlaybackMode.INTERNAL_PLAYER,
        ExternalPlaybackMode.EXTERNAL_PLAYER
    )

    PremiumDialog(
        title = stringResource(R.string.settings_external_playback),
        onDismiss = onDismiss,
        subtitle = stringResource(R.string.settings_external_playback_subtitle),
        widthFraction = 0.52f,
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_cancel),
                onClick = onDismiss
            )
        }
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows follow list order, internal first; with selectedMode ASK_EVERY_TIME only the
            // external row counts as selected.
            modes.forEach { candidate ->
                // "Ask every time" is shown as the external player option
                val isSelected = candidate == selectedMode || (candidate == ExternalPlaybackMode.EXTERNAL_PLAYER &&
                    selectedMode == ExternalPlaybackMode.ASK_EVERY_TIME)
                // The when has no else branch, so it must cover every mode; ASK_EVERY_TIME shares
                // the external label though the list never yields it.
                val label = when (candidate) {
                    ExternalPlaybackMode.INTERNAL_PLAYER -> stringResource(R.string.settings_external_playback_mode_internal)
                    ExternalPlaybackMode.EXTERNAL_PLAYER,
                    ExternalPlaybackMode.ASK_EVERY_TIME -> stringResource(R.string.settings_external_playback_mode_external)
                }

                // Focus uses a stronger tint (0.28 alpha) than selection (0.18) whether or not the
                // row is selected; unfocused, unselected rows fall back to surfaceElevated.
                TvClickableSurface(
                    onClick = { onModeSelected(candidate) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(14.dp)),
                    colors = androidx.tv.material3.ClickableSurfaceDefaults.colors(
                        containerColor = if (isSelected) primary.copy(alpha = 0.18f) else surfaceElevated,
                        focusedContainerColor = primary.copy(alpha = 0.28f)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Text color repeats the selection cue, so a focused row still shows
                        // whether it is the current mode.
                        Text(
                            text = label,
                            style = MaterialTheme.typography.titleSmall,
                            color = if (isSelected) primary else onBackground
                        )
                    }
                }
            }
        }
    }
}
