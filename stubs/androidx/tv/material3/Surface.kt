// Stands in for androidx.tv:tv-material3 (not served by any registry): only what this app's callers
// use, written from those callers on Compose foundation and material3.
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/** The same local as material3's, so tv and material3 text and icons agree on the content colour. */
val LocalContentColor = androidx.compose.material3.LocalContentColor

/** A stroke drawn over a surface; a null shape follows the surface's own shape. */
class Border(val border: BorderStroke, val shape: Shape? = null)

/** A coloured shadow under a focused surface; [None] draws nothing. */
class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(elevationColor = Color.Transparent, elevation = 0.dp)
    }
}

class ClickableSurfaceShape internal constructor(internal val shape: Shape)

class ClickableSurfaceColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
    internal val pressedContainerColor: Color,
    internal val disabledContainerColor: Color,
    internal val disabledContentColor: Color,
) {
    internal fun containerColor(enabled: Boolean, focused: Boolean, pressed: Boolean): Color = when {
        !enabled -> disabledContainerColor
        pressed -> pressedContainerColor
        focused -> focusedContainerColor
        else -> containerColor
    }

    internal fun contentColor(enabled: Boolean, focused: Boolean, pressed: Boolean): Color = when {
        !enabled -> disabledContentColor
        // A press shows the focused content colour, since there is no pressed content colour here;
        // the library's ClickableSurfaceColors has its own pressedContentColor.
        focused || pressed -> focusedContentColor
        else -> contentColor
    }
}

class ClickableSurfaceBorder internal constructor(
    internal val border: Border?,
    internal val focusedBorder: Border?,
) {
    /**
     * A disabled surface always gets the resting border, with no disabled or pressed borders of
     * its own as in the library; null stands for no border where the library uses Border.None.
     */
    internal fun border(enabled: Boolean, focused: Boolean, pressed: Boolean): Border? =
        if (enabled && (focused || pressed)) focusedBorder else border
}

class ClickableSurfaceScale internal constructor(internal val focusedScale: Float) {
    /**
     * The resting scale is fixed at 1 and a press keeps the focused scale; the library's
     * ClickableSurfaceDefaults.scale also takes resting, pressed and disabled scales.
     */
    internal fun scale(enabled: Boolean, focused: Boolean, pressed: Boolean): Float =
        if (enabled && (focused || pressed)) focusedScale else 1f
}

class ClickableSurfaceGlow internal constructor(internal val focusedGlow: Glow) {
    /**
     * A surface that is unfocused and unpressed, or disabled, never glows here, while the library
     * lets a resting glow and a separate pressed glow be given.
     */
    internal fun glow(enabled: Boolean, focused: Boolean, pressed: Boolean): Glow =
        if (enabled && (focused || pressed)) focusedGlow else Glow.None
}

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)): ClickableSurfaceShape = ClickableSurfaceShape(shape)

    /**
     * Unspecified focused colours take the theme's inverted pair; a focused container given without a
     * focused content colour keeps the normal content colour on it.
     */
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = Color.Unspecified,
        focusedContentColor: Color = Color.Unspecified,
        pressedContainerColor: Color = Color.Unspecified,
        disabledContainerColor: Color = containerColor.copy(alpha = containerColor.alpha * 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = contentColor.alpha * 0.38f),
    ): ClickableSurfaceColors = stateColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor, pressedContainerColor,
        disabledContainerColor, disabledContentColor,
    )

    fun border(border: Border? = null, focusedBorder: Border? = border): ClickableSurfaceBorder =
        ClickableSurfaceBorder(border, focusedBorder)

    fun scale(focusedScale: Float = 1.1f): ClickableSurfaceScale = ClickableSurfaceScale(focusedScale)

    fun glow(focusedGlow: Glow = Glow.None): ClickableSurfaceGlow = ClickableSurfaceGlow(focusedGlow)
}

@Composable
@ReadOnlyComposable
internal fun stateColors(
    containerColor: Color,
    contentColor: Color,
    focusedContainerColor: Color,
    focusedContentColor: Color,
    pressedContainerColor: Color,
    disabledContainerColor: Color,
    disabledContentColor: Color,
): ClickableSurfaceColors {
    val focusedContainer = focusedContainerColor.takeOrElse { MaterialTheme.colorScheme.onSurface }
    val focusedContent = focusedContentColor.takeOrElse {
        if (focusedContainerColor.isSpecified) contentColor else MaterialTheme.colorScheme.surface
    }
    return ClickableSurfaceColors(
        containerColor = containerColor,
        contentColor = contentColor,
        focusedContainerColor = focusedContainer,
        focusedContentColor = focusedContent,
        pressedContainerColor = pressedContainerColor.takeOrElse { focusedContainer },
        disabledContainerColor = disabledContainerColor,
        disabledContentColor = disabledContentColor,
    )
}

class SurfaceColors internal constructor(internal val containerColor: Color, internal val contentColor: Color)

object SurfaceDefaults {
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
    ): SurfaceColors = SurfaceColors(containerColor, contentColor)
}

/** A plain, non-interactive surface: its shape filled with the container colour. */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(),
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier.background(colors.containerColor, shape).clip(shape),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) { content() }
    }
}

/**
 * A focusable surface for D-pad use. Select (D-pad centre, Enter) and touch taps call [onClick]; a long
 * press of either calls [onLongClick]. Colours, border, scale and glow follow the focused, pressed and
 * disabled state; a disabled surface takes no focus.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    content: @Composable BoxScope.() -> Unit,
) {
    // The interaction source is always made here, so callers can neither watch nor drive focus and
    // press; the library's Surface takes one as a parameter.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val surfaceShape = shape.shape
    val currentBorder = border.border(enabled, focused, pressed)
    val currentGlow = glow.glow(enabled, focused, pressed)
    val animatedScale by animateFloatAsState(
        targetValue = scale.scale(enabled, focused, pressed),
        label = "tvSurfaceScale",
    )
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = animatedScale
                scaleY = animatedScale
            }
            .then(
                if (currentGlow.elevation > 0.dp) {
                    Modifier.shadow(
                        elevation = currentGlow.elevation,
                        shape = surfaceShape,
                        ambientColor = currentGlow.elevationColor,
                        spotColor = currentGlow.elevationColor,
                    )
                } else {
                    Modifier
                }
            )
            .background(colors.containerColor(enabled, focused, pressed), surfaceShape)
            .then(
                if (currentBorder != null) {
                    Modifier.border(currentBorder.border, currentBorder.shape ?: surfaceShape)
                } else {
                    Modifier
                }
            )
            .clip(surfaceShape)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides colors.contentColor(enabled, focused, pressed),
        ) { content() }
    }
}
