/*
 * Pairs a subtitle text scale with a label built from a Context.
 */
package com.bririro.feature.settings.presentation

import android.content.Context

internal data class SubtitleScaleOption(
    val scale: Float,
    val label: (Context) -> String
)
