/*
 * Clears the keep-screen-on flag from the given window when the Compose effect that returned this
 * result is disposed.
 */
package com.bririro.feature.playback.multiview

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

internal class ClearKeepScreenOnDispose(
    private val multiViewWindow: Window?
) : DisposableEffectResult {
    override fun dispose() {
        // A null window makes disposal do nothing.
        multiViewWindow?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
