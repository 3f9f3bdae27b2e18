/*
 * Wraps the tv-material3 Surface, Button and IconButton so a mouse can use them as D-pad and touch
 * already do. Each wrapper remembers a FocusRequester, attaches it with focusRequester, and hands
 * it with the same onClick to mouseClickable, which focuses the element before calling the
 * callback. The wrapped component keeps handling D-pad and touch, while mouseClickable consumes
 * mouse presses in the initial pass so the component does not also fire for them. enabled goes to
 * both, so a disabled element ignores the mouse as well.
 */
package com.bririro.core.ui.interaction

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonBorder
import androidx.tv.material3.ButtonColors
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ButtonScale
import androidx.tv.material3.ClickableSurfaceBorder
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ClickableSurfaceGlow
import androidx.tv.material3.ClickableSurfaceScale
import androidx.tv.material3.ClickableSurfaceShape
import androidx.tv.material3.IconButton
import androidx.tv.material3.Surface

/**
 * The TV Surface with mouse clicks added: D-pad and touch reach [onClick] through the Surface, a mouse
 * click focuses the surface and reaches the same [onClick] (and [onLongClick]) through mouseClickable.
 */
@Composable
fun TvClickableSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    content: @Composable BoxScope.() -> Unit,
) {
    // Remembered without a key, so one requester lives as long as this call stays in composition;
    // mouseClickable's pointerInput is keyed on it, and a new requester on every recomposition
    // would restart its gesture handling.
    val focusRequester = remember { FocusRequester() }
    // The caller's modifier comes first, then the requester, then mouse handling; the requester
    // has to be attached in this chain for the requestFocus call inside mouseClickable to reach
    // this Surface.
    Surface(
        onClick = onClick,
        modifier = modifier
            .focusRequester(focusRequester)
            .mouseClickable(
                enabled = enabled,
                focusRequester = focusRequester,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
        onLongClick = onLongClick,
        enabled = enabled,
        shape = shape,
        colors = colors,
        scale = scale,
        border = border,
        glow = glow,
        content = content,
    )
}

/** The TV Button with mouse clicks added, as [TvClickableSurface] does for the Surface. */
@Composable
fun TvButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    scale: ButtonScale = ButtonDefaults.scale(),
    colors: ButtonColors = ButtonDefaults.colors(),
    border: ButtonBorder = ButtonDefaults.border(),
    content: @Composable RowScope.() -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // onClick and onLongClick go to both Button and mouseClickable, yet only one path fires per
    // press, because the mouse path consumes its events.
    Button(
        onClick = onClick,
        modifier = modifier
            .focusRequester(focusRequester)
            .mouseClickable(enabled = enabled, focusRequester = focusRequester, onLongClick = onLongClick, onClick = onClick),
        onLongClick = onLongClick,
        enabled = enabled,
        scale = scale,
        colors = colors,
        border = border,
        content = content,
    )
}

/** The TV IconButton with mouse clicks added. */
@Composable
fun TvIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable BoxScope.() -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // IconButton is given no long click, so a held mouse button still gives a plain click when it
    // is released inside the element.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .focusRequester(focusRequester)
            .mouseClickable(enabled = enabled, focusRequester = focusRequester, onClick = onClick),
        enabled = enabled,
        colors = colors,
        content = content,
    )
}
