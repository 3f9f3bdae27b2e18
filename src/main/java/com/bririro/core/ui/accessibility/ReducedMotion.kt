package com.bririro.core.ui.accessibility

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * True when the user turned animations off in the system settings: an animator duration scale or
 * a transition animation scale of zero. The value follows later changes of those settings.
 */
@Composable
fun rememberReducedMotionEnabled(): Boolean {
    val resolver = LocalContext.current.contentResolver
    val reducedMotion = remember(resolver) { mutableStateOf(isReducedMotionEnabled(resolver)) }

    DisposableEffect(resolver) {
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                reducedMotion.value = isReducedMotionEnabled(resolver)
            }
        }
        MOTION_SETTINGS.forEach { name ->
            resolver.registerContentObserver(Settings.Global.getUriFor(name), false, observer)
        }
        onDispose { resolver.unregisterContentObserver(observer) }
    }

    return reducedMotion.value
}

private val MOTION_SETTINGS = listOf(
    Settings.Global.ANIMATOR_DURATION_SCALE,
    Settings.Global.TRANSITION_ANIMATION_SCALE
)

private fun isReducedMotionEnabled(resolver: ContentResolver): Boolean =
    MOTION_SETTINGS.any { name -> Settings.Global.getFloat(resolver, name, 1f) == 0f }
