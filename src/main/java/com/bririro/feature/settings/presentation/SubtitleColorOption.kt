/*
 * Pairs a subtitle color, as an ARGB int, with its display label.
 */
package com.bririro.feature.settings.presentation

internal data class SubtitleColorOption(
    val colorArgb: Int,
    val label: String
)
