package com.bririro.core.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared focus indication, so every focusable draws the same ring.
 */
object FocusSpec {
    val borderWidth: Dp = 2.dp
}
