/*
 * Builds the TV settings rows on one shared focusable surface, plus a dialog for editing live TV
 * quick filters and a formatter for their summary text. SettingsActionSurface wraps
 * TvClickableSurface with the settings design tokens. ClickableSettingsRow and SwitchSettingsRow
 * both lay a label and optional value column inside that surface; the switch row turns a click
 * anywhere on the surface into a toggle. The dialog keeps only the draft text as its own state and
 * passes adds and removes to callbacks, so the caller owns the filter list. Each composable looks
 * up its colors through SettingsDesignTokens.colors(AppColors.current) on every composition.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.OnSurfaceDim
import com.bririro.feature.settings.R

/**
 * Applies fillMaxWidth after the caller's modifier, so every surface spans its parent's width.
 * Disabled surfaces use the group surface color at 58% alpha. A focused scale of 1f keeps the
 * focused row at its laid-out size, so focus is marked only by the focused container color and the
 * focusOutline border of width focusStroke.
 */
@Composable
fun SettingsActionSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit
) {
    val roles = SettingsDesignTokens.colors(AppColors.current)
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SettingsDesignTokens.groupRadius)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = roles.groupSurface,
            focusedContainerColor = roles.focusedSurface,
            disabledContainerColor = roles.groupSurface.copy(alpha = 0.58f)
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(SettingsDesignTokens.focusStroke, roles.focusOutline),
                shape = RoundedCornerShape(SettingsDesignTokens.groupRadius)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        content = content
    )
}

/**
 * Read-only variant with no click or focus handling of its own. It shows the label in secondary
 * text above the value in primary text and is at least simpleRowMinHeight tall.
 */
@Composable
fun SettingsRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    val roles = SettingsDesignTokens.colors(AppColors.current)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SettingsDesignTokens.simpleRowMinHeight)
            .padding(horizontal = SettingsDesignTokens.space16, vertical = SettingsDesignTokens.space8),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = label,
            color = roles.secondaryText,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = value,
            color = roles.primaryText,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * The indent is added to the start padding only, so indent = 8.dp gives a start padding of space16
 * + 8.dp while the end padding stays at space16. When enabled is false, the label, value and
 * chevron all switch to disabledText.
 */
@Composable
fun ClickableSettingsRow(
    label: String,
    value: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    indent: Dp = 0.dp,
    modifier: Modifier = Modifier
) {
    val roles = SettingsDesignTokens.colors(AppColors.current)
    SettingsActionSurface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SettingsDesignTokens.explanatoryRowMinHeight)
                .padding(
                    start = SettingsDesignTokens.space16 + indent,
                    end = SettingsDesignTokens.space16,
                    top = SettingsDesignTokens.space8,
                    bottom = SettingsDesignTokens.space8
                ),
            horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space16),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width the chevron leaves over, which keeps
            // the chevron pinned to the end edge however long the label is.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = label,
                    color = if (enabled) roles.primaryText else roles.disabledText,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
                // An empty or whitespace-only value is left out, so the row shows the label alone,
                // centred vertically next to the chevron.
                if (value.isNotBlank()) {
                    Text(
                        text = value,
                        color = if (enabled) roles.secondaryText else roles.disabledText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The chevron is decorative, so its null contentDescription keeps it out of
            // accessibility output.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (enabled) {
                    roles.secondaryText
                } else {
                    roles.disabledText
                }
            )
        }
    }
}

/**
 * Holds no state of its own. A click reports the opposite of the current checked value, and the
 * switch moves only after the caller passes the new value back in. Padding, indent and text rules
 * match ClickableSettingsRow.
 */
@Composable
fun SwitchSettingsRow(
    label: String,
    value: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    indent: Dp = 0.dp,
    modifier: Modifier = Modifier
) {
    val roles = SettingsDesignTokens.colors(AppColors.current)
    // The semantics go on the caller's modifier before it reaches the surface. Because the inner
    // Switch has no onCheckedChange, this makes accessibility services read the whole row as a
    // switch with its on/off state. ToggleableState(true) is On and ToggleableState(false) is Off.
    val toggleBehavior = modifier.semantics {
        role = Role.Switch
        toggleableState = ToggleableState(checked)
    }
    SettingsActionSurface(
        onClick = { onCheckedChange(!checked) },
        modifier = toggleBehavior,
        enabled = enabled
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SettingsDesignTokens.explanatoryRowMinHeight)
                .padding(
                    start = SettingsDesignTokens.space16 + indent,
                    end = SettingsDesignTokens.space16,
                    top = SettingsDesignTokens.space8,
                    bottom = SettingsDesignTokens.space8
                ),
            horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space16),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = label,
                    color = if (enabled) roles.primaryText else roles.disabledText,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
                if (value.isNotBlank()) {
                    Text(
                        text = value,
                        color = if (enabled) roles.secondaryText else roles.disabledText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The surrounding surface handles the toggle; the switch only displays the state.
            Switch(
                checked = checked,
                onCheckedChange = null,
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = roles.canvas,
                    checkedTrackColor = roles.accent,
                    uncheckedThumbColor = roles.secondaryText,
                    uncheckedTrackColor = roles.groupSurface,
                    uncheckedBorderColor = roles.secondaryText
                )
            )
        }
    }
}

/**
 * The draft is kept with rememberSaveable, so typed text survives recreation of the activity.
 * Filters are used as LazyColumn keys, and Compose requires those keys to be unique, so the caller
 * must pass distinct strings.
 */
@Composable
fun LiveTvQuickFiltersDialog(
    filters: List<String>,
    onDismiss: () -> Unit,
    onAddFilter: (String) -> Unit,
    onRemoveFilter: (String) -> Unit
) {
    var draft by rememberSaveable { mutableStateOf("") }

    PremiumDialog(
        title = stringResource(R.string.settings_live_tv_quick_filters_dialog_title),
        subtitle = stringResource(R.string.settings_live_tv_quick_filters_dialog_subtitle),
        onDismiss = onDismiss,
        widthFraction = 0.5f,
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_cancel),
                onClick = onDismiss
            )
        }
    ) {
        EpgSourceTextField(
            value = draft,
            onValueChange = { draft = it },
            placeholder = stringResource(R.string.settings_live_tv_quick_filters_placeholder)
        )

        // The button is enabled only when the draft has a non-blank character. On click the draft
        // is handed over exactly as typed, without trimming, and then cleared for the next entry.
        PremiumDialogActionButton(
            text = stringResource(R.string.settings_live_tv_quick_filters_add),
            onClick = {
                onAddFilter(draft)
                draft = ""
            },
            enabled = draft.isNotBlank()
        )

        // An empty list shows a hint in place of the heading and list.
        if (filters.isEmpty()) {
            Text(
                text = stringResource(R.string.settings_live_tv_quick_filters_empty),
                color = OnSurfaceDim,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            Text(
                text = stringResource(R.string.settings_live_tv_quick_filters_saved),
                color = OnSurfaceDim,
                style = MaterialTheme.typography.labelMedium
            )
            // Caps the list at 260.dp, so a long filter list scrolls inside the dialog instead of
            // making it taller.
            LazyColumn(
                modifier = Modifier.heightIn(max = 260.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each filter becomes a row whose value line shows the remove label. Clicking a
                // row reports that filter's text to onRemoveFilter.
                items(filters, key = { it }) { filter ->
                    ClickableSettingsRow(
                        label = filter,
                        value = stringResource(R.string.settings_live_tv_quick_filters_remove),
                        onClick = { onRemoveFilter(filter) }
                    )
                }
            }
        }
    }
}

/**
 * Returns the "none" string for an empty list. Otherwise filters.size is passed twice: the first
 * copy picks the plural form and the second fills the format argument, so three filters use the
 * plural form for 3 with 3 inserted.
 */
fun formatLiveTvQuickFiltersValue(
    filters: List<String>,
    context: Context
): String = if (filters.isEmpty()) {
    context.getString(R.string.settings_live_tv_quick_filters_none)
} else {
    context.resources.getQuantityString(
        R.plurals.settings_live_tv_quick_filters_count,
        filters.size,
        filters.size
    )
}

/** One page of a category as a card: its title and what it holds. */
@Composable
internal fun SettingsPageCard(
    page: SettingsPage,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Both title and descriptionRes are resolved as string resources here, so the card always
    // shows a non-blank description line, unless that resource itself is blank.
    ClickableSettingsRow(
        label = stringResource(page.title),
        value = stringResource(page.descriptionRes),
        onClick = onClick,
        modifier = modifier
    )
}
