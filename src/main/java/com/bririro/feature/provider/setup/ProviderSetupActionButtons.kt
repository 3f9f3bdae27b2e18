/*
 * Draws full-width, TV-focusable action buttons for provider setup in two heights, 52 dp and 40
 * dp, and both public functions hand off to one private composable. The caller's loading flag
 * drives every state change. It passes enabled as false to the surface, swaps the colours to
 * surfaceHighlight and replaces the label with a spinner. Focus is marked only by a thicker
 * border.
 */
package com.bririro.feature.provider.setup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.primaryLight
import com.bririro.core.ui.theme.surfaceHighlight

@Composable
fun ActionButton(text: String, loading: Boolean = false, onClick: () -> Unit) {
    ProviderActionButton(text = text, height = 52.dp, loading = loading, onClick = onClick)
}

@Composable
fun SmallActionButton(text: String, loading: Boolean = false, onClick: () -> Unit) {
    ProviderActionButton(text = text, height = 40.dp, loading = loading, onClick = onClick)
}

@Composable
private fun ProviderActionButton(
    text: String,
    height: Dp,
    loading: Boolean = false,
    onClick: () -> Unit
) {
    // Loading is the only input that disables the button, so a caller can't disable it without
    // also showing the spinner.
    val enabled = !loading
    // Focused and unfocused containers get the same colour, so the container never changes on
    // focus.
    val buttonColors = ClickableSurfaceDefaults.colors(
        containerColor = if (enabled) primary else surfaceHighlight,
        focusedContainerColor = if (enabled) primary else surfaceHighlight
    )
    val buttonShape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp))
    // At rest the border is 1 dp primaryLight, or surfaceHighlight while loading so it blends into
    // the container. On focus it becomes 2 dp focusBorder.
    val buttonBorder = ClickableSurfaceDefaults.border(
        focusedBorder = Border(border = BorderStroke(2.dp, focusBorder)),
        border = Border(border = BorderStroke(1.dp, if (enabled) primaryLight else surfaceHighlight))
    )
    // A focused scale of 1f and no glow (next call) keep the button's size and edges unchanged on
    // focus.
    val buttonScale = ClickableSurfaceDefaults.scale(
        focusedScale = 1f
    )
    val buttonGlow = ClickableSurfaceDefaults.glow(
        focusedGlow = Glow.None
    )
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(height),
        enabled = enabled,
        colors = buttonColors,
        shape = buttonShape,
        border = buttonBorder,
        scale = buttonScale,
        glow = buttonGlow
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The spinner sits centred in the same fillMaxSize box as the label, so the button
            // keeps its height while loading.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = onBackground.copy(alpha = 0.6f),
                    strokeWidth = 2.dp
                )
            } else {
                // The label is always white, whatever the button's state.
                Text(
                    text = text,
                    color = Color.White,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
