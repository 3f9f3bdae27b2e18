/*
 * Wraps an arbitrary image model in a remembered Coil ImageRequest whose crossfade depends on the
 * reduced-motion preference.
 */
package com.bririro.core.ui.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.bririro.core.ui.accessibility.rememberReducedMotionEnabled

// Crossfade is turned off when the user prefers reduced motion.
@Composable
fun rememberCrossfadeImageModel(model: Any?): Any? {
    val context = LocalContext.current
    val reducedMotion = rememberReducedMotionEnabled()

    // Without reducedMotion as a key, toggling the setting would keep serving the cached request
    // with the old crossfade.
    return remember(context, model, reducedMotion) {
        // A null model yields null rather than an empty request.
        model?.let {
            ImageRequest.Builder(context)
                .data(it)
                .crossfade(!reducedMotion)
                .build()
        }
    }
}
