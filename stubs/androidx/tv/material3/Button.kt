// Stands in for androidx.tv:tv-material3 (not served by any registry): only what this app's callers
// use, written from those callers on Compose foundation and material3.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Buttons are clickable surfaces, so they share the surface's state holders. */
typealias ButtonColors = ClickableSurfaceColors
typealias ButtonBorder = ClickableSurfaceBorder
typealias ButtonScale = ClickableSurfaceScale

object ButtonDefaults {
    internal val ContentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
    internal val MinHeight = 40.dp
    internal val Shape = RoundedCornerShape(percent = 50)

    /** Unspecified focused colours take the theme's inverted pair, as on a surface. */
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = Color.Unspecified,
        focusedContentColor: Color = Color.Unspecified,
        disabledContainerColor: Color = containerColor.copy(alpha = containerColor.alpha * 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = contentColor.alpha * 0.38f),
    ): ButtonColors = stateColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor, Color.Unspecified,
        disabledContainerColor, disabledContentColor,
    )

    fun border(focusedBorder: Border? = null): ButtonBorder = ClickableSurfaceBorder(null, focusedBorder)

    /**
     * The library's ButtonDefaults.scale also takes resting, pressed and disabled scales; this
     * stub accepts only focusedScale.
     */
    fun scale(focusedScale: Float = 1.1f): ButtonScale = ClickableSurfaceScale(focusedScale)
}

/**
 * Unlike the library's Button, this stub takes no shape, glow, contentPadding or
 * interactionSource: the pill shape and the 16 by 10 dp padding are fixed.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    scale: ButtonScale = ButtonDefaults.scale(),
    colors: ButtonColors = ButtonDefaults.colors(),
    border: ButtonBorder = ButtonDefaults.border(),
    content: @Composable RowScope.() -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        onLongClick = onLongClick,
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(ButtonDefaults.Shape),
        colors = colors,
        scale = scale,
        border = border,
    ) {
        ButtonRow(content)
    }
}

/** A button with a transparent fill and a thin outline until focused. */
@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(containerColor = Color.Transparent),
    content: @Composable RowScope.() -> Unit,
) {
    val outline = Border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline))
    Surface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(ButtonDefaults.Shape),
        colors = colors,
        scale = ButtonDefaults.scale(),
        border = ClickableSurfaceDefaults.border(border = outline, focusedBorder = null),
    ) {
        ButtonRow(content)
    }
}

/** A round 40 dp button for a single icon. */
@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable BoxScope.() -> Unit,
) {
    // Unlike the library's IconButton, this stub takes no onLongClick, scale, shape or border, so
    // every icon button here is a 40 dp circle with the default focus scale.
    Surface(
        onClick = onClick,
        modifier = modifier.size(40.dp),
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = colors,
        scale = ButtonDefaults.scale(),
    ) {
        Box(contentAlignment = Alignment.Center, content = content)
    }
}

@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) {
    ProvideTextStyle(MaterialTheme.typography.labelLarge) {
        Row(
            modifier = Modifier
                .defaultMinSize(minHeight = ButtonDefaults.MinHeight)
                .padding(ButtonDefaults.ContentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}
