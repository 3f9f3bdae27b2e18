/*
 * Holds the settings screen's fixed dimensions and builds its colour roles from an AppPalette.
 * Sizes are plain dp constants. Colours are reached only through colors(palette), so each call
 * reflects whatever palette is passed at that moment.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bririro.core.ui.design.AppPalette

/**
 * The settings screen's spacing, sizes and colour roles, the colours taken from the app's palette.
 */
object SettingsDesignTokens {
    val space4 = 4.dp
    val space8 = 8.dp
    val space12 = 12.dp
    val space16 = 16.dp
    val groupRadius = 12.dp
    val focusStroke = 2.dp
    val headerMinHeight = 56.dp
    val simpleRowMinHeight = 48.dp
    /**
     * A row with a second line of explanation gets 64dp, against 48dp for a single-line row.
     */
    val explanatoryRowMinHeight = 64.dp

    /**
     * Because this is a data class, two ColorRoles built from equal palette colours compare equal
     * and can be copied with single roles changed.
     */
    data class ColorRoles(
        val canvas: Color,
        val groupSurface: Color,
        val focusedSurface: Color,
        val focusOutline: Color,
        val accent: Color,
        val primaryText: Color,
        val secondaryText: Color,
        val disabledText: Color,
        val divider: Color,
        val searchSurface: Color,
        val searchFocusedSurface: Color,
        val searchText: Color,
        val searchPlaceholder: Color,
        val cursor: Color,
        val error: Color
    )

    /**
     * Several roles share a palette slot. focusedSurface and searchFocusedSurface both take
     * surfaceEmphasis, accent and cursor both take brand, primaryText and searchText both take
     * textPrimary, and error takes live. Each call builds a new ColorRoles.
     */
    fun colors(palette: AppPalette): ColorRoles = ColorRoles(
        canvas = palette.canvas,
        groupSurface = palette.surface,
        focusedSurface = palette.surfaceEmphasis,
        focusOutline = palette.focus,
        accent = palette.brand,
        primaryText = palette.textPrimary,
        secondaryText = palette.textSecondary,
        disabledText = palette.textDisabled,
        divider = palette.divider,
        searchSurface = palette.surfaceElevated,
        searchFocusedSurface = palette.surfaceEmphasis,
        searchText = palette.textPrimary,
        searchPlaceholder = palette.textTertiary,
        cursor = palette.brand,
        error = palette.live
    )
}
