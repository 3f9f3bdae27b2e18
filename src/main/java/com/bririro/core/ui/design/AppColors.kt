/*
 * Holds the active color palette in one Compose state, so composables that read any color during
 * composition recompose when the palette is swapped. Assigning current replaces the whole palette
 * at once, and there is no per-color setter. Every color getter, lowercase or capitalised, reads
 * through current on each access instead of caching, so all of them follow a new palette as soon
 * as it is assigned. The palette starts as classicBlue.
 */
package com.bririro.core.ui.design

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

object AppColors {
    /**
     * Snapshot state, so reads made during composition are tracked; it is private, so every write
     * goes through current.
     */
    private val activeState = mutableStateOf(AppPalette.classicBlue())

    /**
     * The only way to change colors; a write swaps every color together.
     */
    var current: AppPalette
        get() = activeState.value
        set(value) {
            activeState.value = value
        }

    /**
     * Each color is computed on each read and never stored, so it always reflects whichever
     * palette is current at that moment.
     */
    val canvas: Color get() = current.canvas
    val canvasElevated: Color get() = current.canvasElevated
    val surface: Color get() = current.surface
    val surfaceElevated: Color get() = current.surfaceElevated
    val surfaceEmphasis: Color get() = current.surfaceEmphasis
    val surfaceAccent: Color get() = current.surfaceAccent
    val brand: Color get() = current.brand
    val brandMuted: Color get() = current.brandMuted
    val brandStrong: Color get() = current.brandStrong
    val onPrimary: Color get() = current.onPrimary
    val focus: Color get() = current.focus
    val textPrimary: Color get() = current.textPrimary
    val textSecondary: Color get() = current.textSecondary
    val textTertiary: Color get() = current.textTertiary
    val textDisabled: Color get() = current.textDisabled
    val live: Color get() = current.live
    val success: Color get() = current.success
    val warning: Color get() = current.warning
    val info: Color get() = current.info
    val divider: Color get() = current.divider
    val outline: Color get() = current.outline
    val heroTop: Color get() = current.heroTop
    val heroBottom: Color get() = current.heroBottom

    /**
     * Capitalised names read the same palette colors as the members above. OnSurface is text on a
     * surface, the primary text color. On the JVM a capitalised name's getter would clash with its
     * lowercase twin (both getBrand), hence the JvmName.
     */
    @get:JvmName("getBrandAlias")
    val Brand: Color get() = current.brand
    @get:JvmName("getBrandMutedAlias")
    val BrandMuted: Color get() = current.brandMuted
    @get:JvmName("getSurfaceElevatedAlias")
    val SurfaceElevated: Color get() = current.surfaceElevated
    @get:JvmName("getSurfaceEmphasisAlias")
    val SurfaceEmphasis: Color get() = current.surfaceEmphasis
    @get:JvmName("getSurfaceAccentAlias")
    val SurfaceAccent: Color get() = current.surfaceAccent
    @get:JvmName("getFocusAlias")
    val Focus: Color get() = current.focus
    @get:JvmName("getTextPrimaryAlias")
    val TextPrimary: Color get() = current.textPrimary
    @get:JvmName("getTextSecondaryAlias")
    val TextSecondary: Color get() = current.textSecondary
    @get:JvmName("getTextTertiaryAlias")
    val TextTertiary: Color get() = current.textTertiary
    /**
     * OnSurface has no lowercase twin to clash with, so it needs no JvmName.
     */
    val OnSurface: Color get() = current.textPrimary
    @get:JvmName("getSuccessAlias")
    val Success: Color get() = current.success
    @get:JvmName("getWarningAlias")
    val Warning: Color get() = current.warning
}
