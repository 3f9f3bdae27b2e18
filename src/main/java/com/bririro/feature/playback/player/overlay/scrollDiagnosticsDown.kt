/*
 * Scrolls 120 pixels further, clamped to maxValue, so a value of 950 with a maximum of 1000
 * animates to 1000.
 */
package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.ScrollState

internal suspend fun scrollDiagnosticsDown(scrollState: ScrollState) {
    scrollState.animateScrollTo((scrollState.value + 120).coerceAtMost(scrollState.maxValue))
}
