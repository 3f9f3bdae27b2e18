package com.bririro.core.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.bririro.core.ui.design.AppColors

// The theme's colour names, each read from the current AppColors palette on every access, so the
// palette stays the one source and a palette change shows everywhere.

val primary: Color get() = AppColors.brand
/** The brand colour lifted 30 % toward white. */
val primaryLight: Color get() = lerp(AppColors.brand, Color.White, 0.3f)
val onPrimary: Color get() = AppColors.onPrimary
val secondary: Color get() = AppColors.info
val surface: Color get() = AppColors.surface
val surfaceElevated: Color get() = AppColors.surfaceElevated
val surfaceHighlight: Color get() = AppColors.surfaceEmphasis
val onBackground: Color get() = AppColors.textPrimary
val onSurface: Color get() = AppColors.textPrimary
val onSurfaceDim: Color get() = AppColors.textSecondary
val textPrimary: Color get() = AppColors.textPrimary
val textSecondary: Color get() = AppColors.textSecondary
val textTertiary: Color get() = AppColors.textTertiary
val focusBorder: Color get() = AppColors.focus
val errorColor: Color get() = AppColors.live
val accentRed: Color get() = AppColors.live
val accentAmber: Color get() = AppColors.warning
