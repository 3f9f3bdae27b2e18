/*
 * Builds two TV backup dialogs on top of PremiumDialog. One lists backups and reports the id of
 * the row picked; the other lists backups with a Delete button per row and asks for confirmation
 * before it reports an id to delete. Both put initial focus on the first row through a remembered
 * FocusRequester, and only when the list is non-empty; an empty list shows emptyMessage instead.
 * Two private row composables draw each item's title and optional subtitle. The management dialog
 * holds the pending deletion in remembered state, and a second confirmation dialog is shown while
 * that state is non-null.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.feature.settings.R

/**
 * Selection only reports the chosen item's id through onSelect and does not dismiss itself, so
 * closing the dialog after a pick is left to the caller.
 */
@Composable
internal fun BackupSelectionDialog(
    title: String,
    subtitle: String,
    items: List<BackupDialogItem>,
    emptyMessage: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered so the same requester survives recomposition; takeIf below passes null when items
    // is empty because then no row carries the focusRequester modifier.
    val focusRequester = remember { FocusRequester() }
    PremiumDialog(
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.62f,
        maxHeight = 0.78f,
        minWidth = 0.58f,
        scrollHint = stringResource(R.string.settings_backup_preview_scroll_hint),
        initialFocusRequester = focusRequester.takeIf { items.isNotEmpty() },
        content = {
            if (items.isEmpty()) {
                Text(
                    text = emptyMessage,
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                // Only index 0 gets the focusRequester modifier, so the dialog's initial focus
                // lands on the first backup; every row reports its own id on click.
                items.forEachIndexed { index, item ->
                    BackupDialogItemSurface(
                        item = item,
                        modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                        onClick = { onSelect(item.id) }
                    )
                }
            }
        },
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_cancel),
                onClick = onDismiss
            )
        }
    )
}

@Composable
internal fun BackupManagementDialog(
    title: String,
    subtitle: String,
    items: List<BackupDialogItem>,
    emptyMessage: String,
    isBusy: Boolean = false,
    onDelete: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Holds the row awaiting delete confirmation; null means no confirmation dialog is shown, and
    // any non-null value opens it below.
    val deleteTarget = remember { mutableStateOf<BackupDialogItem?>(null) }
    val focusRequester = remember { FocusRequester() }
    PremiumDialog(
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.62f,
        maxHeight = 0.78f,
        minWidth = 0.58f,
        scrollHint = stringResource(R.string.settings_backup_preview_scroll_hint),
        initialFocusRequester = focusRequester.takeIf { items.isNotEmpty() },
        content = {
            if (items.isEmpty()) {
                Text(
                    text = emptyMessage,
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                // A row click only stores the item as deleteTarget, never deletes directly; while
                // isBusy the Delete buttons and the footer Cancel are disabled.
                items.forEachIndexed { index, item ->
                    BackupDialogManagementRow(
                        item = item,
                        modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                        enabled = !isBusy,
                        onClick = { deleteTarget.value = item }
                    )
                }
            }
        },
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_cancel),
                onClick = onDismiss,
                enabled = !isBusy
            )
        }
    )

    // The confirmation appears whenever deleteTarget is set; dismissing or pressing Cancel clears
    // it without calling onDelete. Its buttons ignore isBusy, unlike the list dialog's controls.
    deleteTarget.value?.let { target ->
        PremiumDialog(
            title = stringResource(R.string.settings_backup_delete_title),
            onDismiss = { deleteTarget.value = null },
            widthFraction = 0.44f,
            maxHeight = null,
            minWidth = 0.22f,
            content = {
                Text(
                    text = stringResource(R.string.settings_backup_delete_body, target.title),
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodyLarge
                )
            },
            footer = {
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_cancel),
                    onClick = { deleteTarget.value = null }
                )
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_delete),
                    onClick = {
                        deleteTarget.value = null
                        onDelete(target.id)
                    },
                    isPrimary = true,
                    isDestructive = true
                )
            }
        )
    }
}

@Composable
private fun BackupDialogItemSurface(
    item: BackupDialogItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The whole row is one clickable surface, translucent at rest, tinted with primary when
    // focused and grown to 1.02x scale.
    com.bririro.core.ui.interaction.TvClickableSurface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(16.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated.copy(alpha = 0.72f),
            focusedContainerColor = primary.copy(alpha = 0.28f)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.02f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // weight(1f) gives the text column all width left after the arrow, keeping the arrow
            // at the right edge however long the title is.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = item.title,
                    color = onSurface,
                    style = MaterialTheme.typography.titleSmall
                )
                // Empty or whitespace-only subtitles are skipped so no blank second line is drawn
                // under the title.
                if (item.subtitle.isNotBlank()) {
                    Text(
                        text = item.subtitle,
                        color = onSurfaceDim,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Text(
                text = "→",
                color = primary,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Used by the management dialog; unlike BackupDialogItemSurface the row itself is not clickable,
 * only the Delete surface on its right is.
 */
@Composable
private fun BackupDialogManagementRow(
    item: BackupDialogItem,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Same title and optional subtitle layout as the selection row, with weight(1f) pushing
        // the Delete button to the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = item.title,
                color = onSurface,
                style = MaterialTheme.typography.titleSmall
            )
            if (item.subtitle.isNotBlank()) {
                Text(
                    text = item.subtitle,
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // focusedScale 1f keeps the button from growing on focus, so focus is shown only by the
        // highlight colour; when disabled its container drops to 0.55 alpha.
        com.bririro.core.ui.interaction.TvClickableSurface(
            onClick = onClick,
            enabled = enabled,
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = surfaceElevated,
                focusedContainerColor = surfaceHighlight,
                disabledContainerColor = surfaceElevated.copy(alpha = 0.55f)
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
        ) {
            Text(
                text = stringResource(R.string.settings_delete),
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                color = onSurface
            )
        }
    }
}
