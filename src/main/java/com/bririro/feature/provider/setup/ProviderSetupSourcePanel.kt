/*
 * Draws a stateless source-type picker for provider setup: a panel with one card per SourceType
 * (Xtream, Stalker, M3U URL, M3U file, Jellyfin), an import button, and footer notes.
 * SourceTypeSelectorPanel decides which cards appear and forwards taps through onSelect, and
 * SourceTypeCard renders each card with selected and focused styling. The caller owns the selected
 * type and must pass the new value back as sourceType for the highlight to move. In edit mode the
 * panel shows only the card that matches the current type, disables it, and hides the import
 * button.
 */
package com.bririro.feature.provider.setup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.accentAmber
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surface
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.core.ui.theme.textPrimary
import com.bririro.core.ui.theme.textTertiary
import com.bririro.feature.provider.R

/**
 * Keeps no state of its own, so a tap only calls onSelect and the card highlight changes only once
 * the caller recomposes with the new sourceType.
 */
@Composable
fun SourceTypeSelectorPanel(
    sourceType: SourceType,
    isEdit: Boolean,
    isEditLabel: String,
    onSelect: (SourceType) -> Unit,
    onImportClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The container is drawn at 92% opacity so whatever lies behind the panel shows through
    // slightly.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        colors = SurfaceDefaults.colors(containerColor = surface.copy(alpha = 0.92f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The heading is the caller-supplied isEditLabel rather than a string resource, so the
            // caller chooses the create or edit wording.
            Text(
                text = isEditLabel,
                style = MaterialTheme.typography.titleMedium,
                color = textPrimary
            )
            Text(
                text = stringResource(R.string.setup_shell_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim
            )
            Text(
                text = stringResource(R.string.setup_source_type_label),
                style = MaterialTheme.typography.labelSmall,
                color = textTertiary
            )
            // When editing, only the current source type is shown and it cannot be changed.
            if (!isEdit || sourceType == SourceType.XTREAM) {
                SourceTypeCard(
                    title = stringResource(R.string.setup_xtream),
                    subtitle = stringResource(R.string.setup_info_xtream_body),
                    selected = sourceType == SourceType.XTREAM,
                    enabled = !isEdit,
                    onClick = { onSelect(SourceType.XTREAM) }
                )
            }
            // This is the same show-or-hide rule as the Xtream card. For example, with isEdit true
            // and sourceType STALKER, only this card renders, with selected true and enabled
            // false. It is also the only card here that passes a badge.
            if (!isEdit || sourceType == SourceType.STALKER) {
                SourceTypeCard(
                    title = stringResource(R.string.setup_stalker),
                    badge = stringResource(R.string.badge_beta),
                    subtitle = stringResource(R.string.setup_info_stalker_body),
                    selected = sourceType == SourceType.STALKER,
                    enabled = !isEdit,
                    onClick = { onSelect(SourceType.STALKER) }
                )
            }
            // The URL and file variants of M3U are separate SourceType values, so each gets its
            // own card and each can be selected independently.
            if (!isEdit || sourceType == SourceType.M3U_URL) {
                SourceTypeCard(
                    title = stringResource(R.string.setup_tab_url),
                    subtitle = stringResource(R.string.setup_info_m3u_body),
                    selected = sourceType == SourceType.M3U_URL,
                    enabled = !isEdit,
                    onClick = { onSelect(SourceType.M3U_URL) }
                )
            }
            // The file card's subtitle reuses the browse hint string instead of an info body like
            // the other cards.
            if (!isEdit || sourceType == SourceType.M3U_FILE) {
                SourceTypeCard(
                    title = stringResource(R.string.setup_tab_file),
                    subtitle = stringResource(R.string.setup_file_browse_hint),
                    selected = sourceType == SourceType.M3U_FILE,
                    enabled = !isEdit,
                    onClick = { onSelect(SourceType.M3U_FILE) }
                )
            }
            // The Jellyfin subtitle is a fixed literal string, so unlike the other cards it does
            // not change with the app's string resources.
            if (!isEdit || sourceType == SourceType.JELLYFIN) {
                SourceTypeCard(
                    title = stringResource(R.string.setup_tab_jellyfin),
                    subtitle = "Jellyfin media server",
                    selected = sourceType == SourceType.JELLYFIN,
                    enabled = !isEdit,
                    onClick = { onSelect(SourceType.JELLYFIN) }
                )
            }
            // Restoring or importing data is offered only when creating a source. The button is
            // gone entirely in edit mode, not just disabled.
            if (!isEdit) {
                ImportOptionsButton(
                    text = stringResource(R.string.settings_restore_data),
                    onClick = onImportClick,
                    modifier = Modifier.fillMaxWidth(),
                    isPrimary = true
                )
            }
            // The weighted spacer takes up leftover height in the fillMaxSize column, which pushes
            // the two manage texts to the bottom of the panel.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = stringResource(R.string.setup_info_manage_title),
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim
            )
            Text(
                text = stringResource(R.string.setup_info_manage_body),
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim.copy(alpha = 0.55f)
            )
        }
    }
}

/**
 * Renders one selectable option card. Callers handle the choice; the card only reports the click
 * when enabled.
 */
@Composable
fun SourceTypeCard(
    title: String,
    badge: String? = null,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // There are two click paths: the Surface onClick for remote or D-pad input, and the
    // mouseClickable modifier, which is also given enabled. Selected cards are tinted with primary
    // at 0.18 alpha, or 0.28 when focused, while unselected cards use surfaceElevated or
    // surfaceHighlight. A focused card's 2 dp focusBorder replaces the 1 dp resting stroke.
    Surface(
        onClick = { if (enabled) onClick() },
        modifier = Modifier
            .fillMaxWidth()
            .mouseClickable(enabled = enabled, onClick = onClick),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.18f) else surfaceElevated,
            focusedContainerColor = if (selected) primary.copy(alpha = 0.28f) else surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, if (selected) primary.copy(alpha = 0.5f) else surfaceHighlight)
            ),
            focusedBorder = Border(
                border = BorderStroke(2.dp, focusBorder)
            )
        )
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The title turns primary when selected, so the chosen card stands out even
                // without focus.
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (selected) primary else textPrimary
                )
                // The pill is drawn only when a badge is given, using accentAmber and black as its
                // colours.
                badge?.let { StatusPill(it, Modifier, accentAmber, Color.Black, 6.dp, 6.dp, 2.dp) }
            }
            // The subtitle is capped at two lines so long descriptions cannot make one card much
            // taller than the rest.
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim,
                maxLines = 2
            )
        }
    }
}
