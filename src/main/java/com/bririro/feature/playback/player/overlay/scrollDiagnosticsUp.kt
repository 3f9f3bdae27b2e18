/*
 * Scrolls 120 pixels back, clamped at the top, so a value of 50 animates to 0.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.ScrollState

internal suspend fun scrollDiagnosticsUp(scrollState: ScrollState) {
    scrollState.animateScrollTo((scrollState.value - 120).coerceAtLeast(0))
}
