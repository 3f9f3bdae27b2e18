/*
 * Gives playback and catalog code access to the hosting MainActivity. The composable finds the
 * activity by unwrapping the composition's context and remembers one host per activity. The host
 * mirrors picture-in-picture mode into a StateFlow fed by the activity's listener. It also keeps
 * the last picture-in-picture state supplied by playback, and entering picture-in-picture requires
 * that state to be set and enabled. The listener is registered when the host is created and
 * removed when the host leaves composition.
 */
package com.bririro.app.playback

import android.content.Context
import android.app.PictureInPictureParams
import android.content.ContextWrapper
import android.content.Intent
import android.util.Rational
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import com.bririro.app.MainActivity
import com.bririro.app.cast.CastRouteChooserActivity
import com.bririro.feature.catalog.api.CatalogPlatformHost
import com.bririro.feature.playback.api.PlaybackPictureInPictureState
import com.bririro.feature.playback.api.PlaybackPlatformHost
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Composition helpers that expose MainActivity-owned platform hooks to playback.
 */

@Composable
fun rememberPlaybackPlatformHost(): PlaybackPlatformHost? {
    val context = LocalContext.current
    // When the context chain holds no MainActivity, the host is null and no listener is ever
    // registered.
    val activity = context.findMainActivity()
    // The host is keyed on the activity, so a new activity gets a new host. The effect below is
    // keyed on the host, so the old host's listener is removed.
    val host = remember(activity) {
        activity?.let { MainActivityPlaybackPlatformHost(it) }
    }
    DisposableEffect(host) { onDispose { host?.release() } }
    return host
}

/**
 * Follows baseContext links through ContextWrapper layers and stops at the first MainActivity. It
 * returns null once it reaches a context that is not a wrapper.
 */
private fun Context.findMainActivity(): MainActivity? {
    var current: Context = this
    while (current is ContextWrapper) {
        if (current is MainActivity) {
            return current
        }
        current = current.baseContext
    }
    return null
}

class MainActivityPlaybackPlatformHost(private val activity: MainActivity) :
    PlaybackPlatformHost, MainActivityPlaybackPlatformOperations, CatalogPlatformHost {
    /**
     * The flow starts from the activity's current mode, so it is correct even before the first
     * change callback arrives.
     */
    private val _pictureInPictureMode = MutableStateFlow(activity.isInPictureInPictureMode)
    override val pictureInPictureMode: StateFlow<Boolean> = _pictureInPictureMode.asStateFlow()
    // The window's own changes, a return to full screen included, keep the mode current.
    private val pictureInPictureListener = Consumer<PictureInPictureModeChangedInfo> { _pictureInPictureMode.value = it.isInPictureInPictureMode }
    /**
     * Stays null until playback supplies a state. After it is cleared, enterPictureInPicture
     * returns false.
     */
    private var pictureInPictureState: PlaybackPictureInPictureState? = null

    init {
        activity.addOnPictureInPictureModeChangedListener(pictureInPictureListener)
    }

    fun release() = activity.removeOnPictureInPictureModeChangedListener(pictureInPictureListener)

    override fun updatePictureInPictureState(state: PlaybackPictureInPictureState) {
        pictureInPictureState = state
    }

    override fun clearPictureInPictureState() {
        pictureInPictureState = null
    }

    override fun enterPictureInPicture(): Boolean {
        // A missing or disabled state returns false without touching the mode flow. An enabled
        // state with width 16 and height 9 requests a Rational(16, 9) aspect ratio.
        val state = pictureInPictureState?.takeIf { it.enabled } ?: return false
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(state.aspectRatioWidth, state.aspectRatioHeight))
            .build()
        // An exception from the platform call counts as false. The outcome is written to the flow
        // at once, and the listener later replaces it with the window's actual mode.
        return runCatching { activity.enterPictureInPictureMode(params) }.getOrDefault(false).also {
            _pictureInPictureMode.value = it
        }
    }

    /**
     * The flag stays on the window until a call with false clears it.
     */
    override fun setKeepScreenOn(enabled: Boolean) {
        if (enabled) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun openCastRouteChooser() {
        // Route selection happens in a separate activity started from this one.
        activity.startActivity(Intent(activity, CastRouteChooserActivity::class.java))
    }
}
