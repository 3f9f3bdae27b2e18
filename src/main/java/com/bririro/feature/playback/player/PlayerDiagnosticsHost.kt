/*
 * Draws the player's diagnostics overlay from the view model's stats and diagnostics flows,
 * collecting both with lifecycle awareness only while the overlay is shown.
 */
package com.bririro.feature.playback.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.feature.playback.player.overlay.DiagnosticsOverlay

@Composable
internal fun PlayerDiagnosticsHost(
    viewModel: PlayerViewModel,
    visible: Boolean,
    hidden: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returning before the collect calls means neither flow is collected in a composition where
    // the overlay is invisible or hidden.
    if (!visible || hidden) return
    val playerStats by viewModel.playerStats.collectAsStateWithLifecycle()
    val playerDiagnostics by viewModel.playerDiagnostics.collectAsStateWithLifecycle()
    DiagnosticsOverlay(
        playerStats,
        playerDiagnostics,
        modifier = modifier,
    )
}
