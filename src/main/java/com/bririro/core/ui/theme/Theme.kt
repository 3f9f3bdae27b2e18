package com.bririro.core.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.bririro.core.ui.design.AppColors

/**
 * The app's dark theme, built from the current AppColors palette. The tv-material3 theme reads this
 * material3 theme, so both libraries' components follow it, and a palette change recomposes it.
 */
@Composable
fun BririRoTheme(content: @Composable () -> Unit) {
    val colorScheme = darkColorScheme(
        primary = AppColors.brand,
        onPrimary = AppColors.onPrimary,
        primaryContainer = AppColors.brandMuted,
        onPrimaryContainer = AppColors.textPrimary,
        secondary = secondary,
        background = AppColors.canvas,
        onBackground = AppColors.textPrimary,
        surface = AppColors.surface,
        onSurface = AppColors.textPrimary,
        surfaceVariant = AppColors.surfaceElevated,
        onSurfaceVariant = AppColors.textSecondary,
        inverseSurface = AppColors.textPrimary,
        inverseOnSurface = AppColors.canvas,
        outline = AppColors.outline,
        outlineVariant = AppColors.divider,
        error = AppColors.live,
    )
    MaterialTheme(colorScheme = colorScheme) {
        CompositionLocalProvider(LocalContentColor provides colorScheme.onBackground, content = content)
    }
}
