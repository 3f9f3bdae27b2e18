/*
 * Draws the row of source-type tabs for provider setup and passes a tab choice to the caller. Each
 * tab is a TV Surface that tracks its own focus. The row decides which tabs are shown and whether
 * their clicks are forwarded. The row keeps no selection of its own: it only calls onSelect, and
 * the highlighted tab follows whatever sourceType the caller passes back in.
 */
package com.bririro.feature.provider.setup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.accentAmber
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surface
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.core.ui.theme.textPrimary
import com.bririro.feature.provider.R

@Composable
fun SourceTypeTabRow(
    sourceType: SourceType,
    locked: Boolean,
    onSelect: (SourceType) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each tab is shown when the row is unlocked, or when it is the current type. For example,
        // locked with M3U_FILE shows only the file tab. The onClick guard checks locked again, so
        // the one tab still visible while locked ignores clicks instead of reporting a change.
        if (!locked || sourceType == SourceType.XTREAM) {
            TabButton(
                label = stringResource(R.string.setup_xtream),
                selected = sourceType == SourceType.XTREAM,
                onClick = { if (!locked) onSelect(SourceType.XTREAM) }
            )
        }
        if (!locked || sourceType == SourceType.STALKER) {
            // The Stalker tab is the only one given a badge; the other tabs use the default null
            // badge, so no pill is drawn for them.
            TabButton(
                label = stringResource(R.string.setup_stalker),
                selected = sourceType == SourceType.STALKER,
                onClick = { if (!locked) onSelect(SourceType.STALKER) },
                badge = stringResource(R.string.badge_beta)
            )
        }
        if (!locked || sourceType == SourceType.M3U_URL) {
            TabButton(
                label = stringResource(R.string.setup_tab_url),
                selected = sourceType == SourceType.M3U_URL,
                onClick = { if (!locked) onSelect(SourceType.M3U_URL) }
            )
        }
        if (!locked || sourceType == SourceType.M3U_FILE) {
            TabButton(
                label = stringResource(R.string.setup_tab_file),
                selected = sourceType == SourceType.M3U_FILE,
                onClick = { if (!locked) onSelect(SourceType.M3U_FILE) }
            )
        }
        if (!locked || sourceType == SourceType.JELLYFIN) {
            TabButton(
                label = stringResource(R.string.setup_tab_jellyfin),
                selected = sourceType == SourceType.JELLYFIN,
                onClick = { if (!locked) onSelect(SourceType.JELLYFIN) }
            )
        }
    }
}

@Composable
private fun TabButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    badge: String? = null
) {
    // This local focus flag is kept per tab and is used only to choose the label colour. The
    // Surface applies its own focused container colour and border from the focus state it tracks
    // itself.
    var isFocused by remember { mutableStateOf(false) }

    // The same onClick goes to both the Surface and mouseClickable, so both input paths reach one
    // handler. The selected state sets the resting container and a 1dp tinted border, while focus
    // swaps in surfaceHighlight and a 2dp focusBorder.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .onFocusEvent { isFocused = it.hasFocus }
            .mouseClickable(onClick = onClick),
        shape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(10.dp)
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.2f) else surface,
            focusedContainerColor = surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(
            border = androidx.tv.material3.Border(border = BorderStroke(1.dp, if (selected) primary.copy(alpha = 0.4f) else surfaceHighlight)),
            focusedBorder = androidx.tv.material3.Border(border = BorderStroke(2.dp, focusBorder))
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                color = when {
                    // Selection is checked before focus, so a tab that is both selected and
                    // focused keeps the primary colour. Only an unselected focused tab gets
                    // textPrimary, and any other tab falls back to onSurface.
                    selected -> primary
                    isFocused -> textPrimary
                    else -> onSurface
                },
                style = MaterialTheme.typography.bodySmall
            )
            // The pill is added after the label inside the same padded row, so a badge makes that
            // tab wider than the others. It is skipped entirely when badge is null.
            badge?.let {
                StatusPill(
                    label = badge,
                    containerColor = accentAmber,
                    contentColor = androidx.compose.ui.graphics.Color.Black,
                    cornerRadius = 6.dp,
                    horizontalPadding = 6.dp,
                    verticalPadding = 2.dp
                )
            }
        }
    }
}
