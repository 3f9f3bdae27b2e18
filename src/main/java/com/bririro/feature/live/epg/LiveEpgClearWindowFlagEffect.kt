/*
 * Removes the window's keep-screen-on flag on disposal, but only when the effect was keyed with an
 * active preview.
 */
package com.bririro.feature.live.epg

import android.view.Window
import androidx.compose.runtime.Composable

@Composable
internal fun LiveEpgClearWindowFlagEffect(
    hasActivePreview: Boolean,
    window: Window?
) {
    androidx.compose.runtime.DisposableEffect(hasActivePreview, window) {
        onDispose {
            // The captured key value is used, so a change from true to false disposes with true
            // and clears the flag.
            if (hasActivePreview) {
                window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
