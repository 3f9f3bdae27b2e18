package com.bririro.app.playback

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.bririro.app.MainActivity
import com.bririro.feature.playback.api.PlaybackPlatformHost

/**
 * Composition helpers that expose MainActivity-owned platform hooks to playback.
 */

@Composable
fun rememberPlaybackPlatformHost(): PlaybackPlatformHost? {
    val context = LocalContext.current
    val activity = context.findMainActivity()
    // Keyed on the activity, so the host is rebuilt only when it changes; null outside
    // MainActivity.
    return remember(activity) {
        activity?.let { MainActivityPlaybackPlatformHost(it) }
    }
}

private fun Context.findMainActivity(): MainActivity? {
    var current: Context = this
    // LocalContext may be a wrapper around the activity, so unwrap layers until one matches.
    while (current is ContextWrapper) {
        if (current is MainActivity) {
            return current
        }
        current = current.baseContext
    }
    return null
}
