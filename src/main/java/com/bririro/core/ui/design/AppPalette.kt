/*
 * Holds every named color the app draws with as one immutable value, and offers the built-in
 * classicBlue set through the companion object. Because it is a data class, a variant palette can
 * be made from an existing one with copy, changing only some roles.
 */
package com.bririro.core.ui.design

import androidx.compose.ui.graphics.Color

/**
 * One complete set of app colors. AppColors reads the current palette, so swapping the palette
 * recolors every screen at once.
 */
data class AppPalette(
    val canvas: Color,
    val canvasElevated: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val surfaceEmphasis: Color,
    val surfaceAccent: Color,
    val brand: Color,
    val brandMuted: Color,
    val brandStrong: Color,
    val onPrimary: Color,
    val focus: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textDisabled: Color,
    val live: Color,
    val success: Color,
    val warning: Color,
    val info: Color,
    val divider: Color,
    val outline: Color,
    val heroTop: Color,
    val heroBottom: Color
) {
    /**
     * classicBlue builds a new instance on each call. Its heroTop and heroBottom share the canvas
     * color and differ only in alpha, fully transparent at the top and nearly opaque at the
     * bottom, for a gradient that fades into the canvas.
     */
    companion object {
        /**
         * Dark blue-grey surfaces with a blue brand, the app's default look.
         */
        fun classicBlue(): AppPalette = AppPalette(
            canvas = Color(0xFF0B0F17),
            canvasElevated = Color(0xFF111723),
            surface = Color(0xFF151C29),
            surfaceElevated = Color(0xFF1C2433),
            surfaceEmphasis = Color(0xFF263042),
            surfaceAccent = Color(0xFF1E2E4A),
            brand = Color(0xFF3D7BF7),
            brandMuted = Color(0xFF24406E),
            brandStrong = Color(0xFF1F5FE0),
            onPrimary = Color(0xFFFFFFFF),
            focus = Color(0xFF8AB4FF),
            textPrimary = Color(0xFFF2F5FA),
            textSecondary = Color(0xFFB4BDCC),
            textTertiary = Color(0xFF8490A3),
            textDisabled = Color(0xFF5B6577),
            live = Color(0xFFE5484D),
            success = Color(0xFF3DBE7A),
            warning = Color(0xFFF2B84B),
            info = Color(0xFF4FB3E8),
            divider = Color(0xFF2A3345),
            outline = Color(0xFF3A4559),
            heroTop = Color(0x000B0F17),
            heroBottom = Color(0xF20B0F17)
        )
    }
}
