/*
 * Draws the header row at the top of a settings screen: an optional back chip, a title block with
 * an optional description, and optional search and close actions, placed left to right in a single
 * row. Each optional control appears only when the caller passes its callback (and, for back, also
 * its label), so callers pick the controls by what they supply. Colors come from the settings
 * design tokens, resolved once against the current app colors and shared by every child.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.components.shell.AppTopBarCloseAction
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.interaction.TvIconButton
import com.bririro.feature.settings.R

/**
 * The search and close callbacks default to null, so those actions are hidden unless requested.
 * searchModifier and backModifier reach only their own controls and go unused when that control is
 * not shown.
 */
@Composable
internal fun SettingsLocalHeader(
    title: String,
    description: String,
    backLabel: String?,
    onBack: (() -> Unit)?,
    onSearch: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    searchModifier: Modifier = Modifier,
    backModifier: Modifier = Modifier
) {
    // Resolved once per composition and reused by every surface, icon and text below, so all parts
    // of the header share one color set.
    val roles = SettingsDesignTokens.colors(AppColors.current)
    // The minimum height keeps the header the same size even when only the title is shown. The 12
    // dp spacing is placed only between children that are actually present.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SettingsDesignTokens.headerMinHeight),
        horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both values are required because the label supplies the visible text and the icon's
        // content description. An onBack without a label shows no back chip.
        if (onBack != null && backLabel != null) {
            // The focused scale of 1 keeps the chip from growing on focus, so focus shows only
            // through the surface color change and the outline. The outline uses the same rounded
            // shape as the surface so it follows the corners.
            TvClickableSurface(
                onClick = onBack,
                modifier = backModifier,
                shape = ClickableSurfaceDefaults.shape(
                    shape = RoundedCornerShape(SettingsDesignTokens.groupRadius)
                ),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = roles.groupSurface,
                    focusedContainerColor = roles.focusedSurface
                ),
                border = ClickableSurfaceDefaults.border(
                    focusedBorder = Border(
                        border = BorderStroke(
                            width = SettingsDesignTokens.focusStroke,
                            color = roles.focusOutline
                        ),
                        shape = RoundedCornerShape(SettingsDesignTokens.groupRadius)
                    )
                ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
            ) {
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.padding(
                        horizontal = SettingsDesignTokens.space12,
                        vertical = SettingsDesignTokens.space8
                    ),
                    horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // backLabel is passed as the format argument of the string resource, so the
                    // spoken description names the category the button returns to.
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = stringResource(R.string.settings_back_to_category, backLabel),
                        modifier = Modifier.size(20.dp),
                        tint = roles.primaryText
                    )
                    Text(
                        text = backLabel,
                        style = MaterialTheme.typography.labelLarge,
                        color = roles.primaryText
                    )
                }
            }
        }

        // Weight 1 gives the title column all leftover width, which pushes the search and close
        // actions to the far end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading semantics let accessibility services treat the title as a heading when
            // moving through the screen.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineMedium,
                color = roles.primaryText,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.semantics { heading() }
            )
            // Empty or whitespace-only descriptions are left out entirely, so no blank line and no
            // extra 4 dp gap appear under the title.
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = roles.secondaryText
                )
            }
        }

        // Shown only when a search callback is given. searchModifier lets callers attach their own
        // modifiers to this button.
        if (onSearch != null) {
            TvIconButton(
                onClick = onSearch,
                modifier = searchModifier
            ) {
                Icon(
                    imageVector = Icons.Rounded.Search,
                    contentDescription = stringResource(R.string.settings_search_action),
                    tint = roles.primaryText
                )
            }
        }

        // Composed last, so when present it sits at the far end of the row, after search.
        if (onClose != null) {
            AppTopBarCloseAction(
                onClick = onClose,
                contentDescription = stringResource(R.string.settings_close_app)
            )
        }
    }
}
