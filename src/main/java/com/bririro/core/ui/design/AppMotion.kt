/*
 * Shared animation durations in milliseconds (Fast 120, Standard 160, Emphasis 180), plus a focus
 * spec built from Standard.
 */
package com.bririro.core.ui.design

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

object AppMotion {
    const val Fast = 120
    const val Standard = 160
    const val Emphasis = 180

    /**
     * A 160 ms tween that slows down as it nears its end value.
     */
    val focusSpec: FiniteAnimationSpec<Float> = tween(
        durationMillis = Standard,
        easing = LinearOutSlowInEasing
    )
}
