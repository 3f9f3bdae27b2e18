/*
 * Value holding a destination's id, label and icon; data-class equality compares all three.
 */
package com.bririro.core.ui.components.shell

import androidx.compose.ui.graphics.vector.ImageVector

data class UiDestination(
    val id: String,
    val label: String,
    val icon: ImageVector
)
