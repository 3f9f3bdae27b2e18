/*
 * Keeps one reusable row-scope composable showing a fixed white text label.
 */
@file:Suppress("PropertyName", "RedundantVisibilityModifier", "UnusedReceiverParameter")

package com.bririro.feature.provider.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Text

/**
 * Color.White overrides the theme's content color for this label.
 */
internal val lambda529234054: @Composable RowScope.() -> Unit = {
  Text(text = "Cancel", color = Color.White)
}
