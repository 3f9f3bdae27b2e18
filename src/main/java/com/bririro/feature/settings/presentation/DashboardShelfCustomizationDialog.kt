/*
 * Shows a dialog where the user picks which home dashboard shelves are enabled and in what order.
 * Edits go into a local draft and are not passed out until Save. The draft starts from the
 * normalized currentShelves, and every change is normalized again. From that result come two
 * lists: the enabled rows, which have move buttons, and the available rows, which are catalog
 * shelves not yet enabled. Add, remove, move and reset only rewrite the draft. Save passes the
 * normalized list to onSave, while Cancel calls onDismiss and passes no list.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.feature.settings.R

/**
 * The dialog is driven by the draft list alone: each callback replaces the list, and Compose
 * recomposes with the recomputed enabled and available lists. currentShelves is read only to seed
 * the draft.
 */
@Composable
fun DashboardShelfCustomizationDialog(
    currentShelves: List<AppHomeDashboardShelf>,
    onDismiss: () -> Unit,
    onSave: (List<AppHomeDashboardShelf>) -> Unit
) {
    // The draft is keyed on currentShelves, so if the caller passes a different list, the draft is
    // rebuilt from it and any unsaved edits are lost.
    var draftShelves by remember(currentShelves) {
        mutableStateOf(AppHomeDashboardShelf.normalizeForStorage(currentShelves))
    }
    // Every row, callback and Save reads this value rather than draftShelves. Reset assigns
    // DefaultOrder to the draft without calling normalizeForStorage, so this is where that list
    // gets normalized.
    val normalizedSelected = remember(draftShelves) {
        AppHomeDashboardShelf.normalizeForStorage(draftShelves)
    }
    // The available list keeps catalog order and leaves out enabled shelves. For example, with
    // catalog [A, B, C] and enabled [C, A], it is [B]. Adding a shelf appends it to the end of the
    // enabled list, so B would become third.
    val available = remember(normalizedSelected) {
        AppHomeDashboardShelf.CatalogOrder.filterNot { it in normalizedSelected }
    }

    PremiumDialog(
        title = stringResource(R.string.settings_home_dashboard_dialog_title),
        subtitle = stringResource(R.string.settings_home_dashboard_dialog_subtitle),
        onDismiss = onDismiss,
        widthFraction = 0.62f,
        heightFraction = 0.72f,
        content = {
            DashboardShelfSectionTitle(stringResource(R.string.settings_home_dashboard_enabled_section))
            if (normalizedSelected.isEmpty()) {
                // This message appears only when no shelf is enabled, and the enabled section then
                // holds just its title and this text.
                Text(
                    text = stringResource(R.string.settings_home_dashboard_enabled_empty),
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 10.dp)
                )
            }
            normalizedSelected.forEachIndexed { index, item ->
                DashboardShelfCustomizationRow(
                    item = item,
                    selected = true,
                    canMoveUp = index > 0,
                    canMoveDown = index < normalizedSelected.lastIndex,
                    onToggle = { draftShelves = normalizedSelected.filter { it != item } },
                    onMoveUp = {
                        draftShelves = normalizedSelected.toMutableList().apply {
                            // The row's index is captured when the row is composed, and the shelf
                            // swaps places with its predecessor. canMoveUp disables the button at
                            // index 0, so previousIndex is never negative. For example, [A, B, C]
                            // at index 2 becomes [A, C, B].
                            val previousIndex = index - 1
                            val moved = this[index]
                            this[index] = this[previousIndex]
                            this[previousIndex] = moved
                        }
                    },
                    onMoveDown = {
                        draftShelves = normalizedSelected.toMutableList().apply {
                            // This mirrors the move up. canMoveDown disables the button on the
                            // last row, so nextIndex stays within bounds. For example, [A, B, C]
                            // at index 0 becomes [B, A, C].
                            val nextIndex = index + 1
                            val moved = this[index]
                            this[index] = this[nextIndex]
                            this[nextIndex] = moved
                        }
                    }
                )
            }

            DashboardShelfSectionTitle(
                stringResource(R.string.settings_home_dashboard_available_section),
                modifier = Modifier.padding(top = 12.dp)
            )
            available.forEach { item ->
                DashboardShelfCustomizationRow(
                    item = item,
                    selected = false,
                    canMoveUp = false,
                    canMoveDown = false,
                    onToggle = { draftShelves = normalizedSelected + item },
                    onMoveUp = {},
                    onMoveDown = {}
                )
            }
        },
        footer = {
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_cancel),
                onClick = onDismiss
            )
            PremiumDialogFooterButton(
                text = stringResource(R.string.settings_reset),
                onClick = { draftShelves = AppHomeDashboardShelf.DefaultOrder }
            )
            PremiumDialogFooterButton(
                text = stringResource(R.string.action_save_order),
                onClick = { onSave(normalizedSelected) },
                isPrimary = true
            )
        }
    )
}

/**
 * The caller's modifier comes first and the bottom padding is added to it. Any top padding the
 * caller passes therefore adds to the 8dp gap below the title.
 */
@Composable
private fun DashboardShelfSectionTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        color = onSurface,
        style = MaterialTheme.typography.titleSmall,
        modifier = modifier.padding(bottom = 8.dp)
    )
}

/**
 * The row serves both lists. selected picks the status text, the chip label and colours, and
 * whether the move buttons appear. Rows in the available list pass no-op move lambdas, and those
 * lambdas are never reachable because the buttons are not shown.
 */
@Composable
private fun DashboardShelfCustomizationRow(
    item: AppHomeDashboardShelf,
    selected: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onToggle: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit
) {
    // Modifier order matters here. The first padding sits outside the background, which leaves a
    // 10dp gap between cards. The padding after the background insets the content inside the
    // rounded card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .background(surfaceElevated, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label column the width left over after the chip and buttons.
            // Long labels therefore take the space and do not push the controls off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = stringResource(labelResId(item)),
                    color = onSurface,
                    style = MaterialTheme.typography.titleSmall
                )
                // The status line reuses the top navigation visible and hidden strings, and it is
                // tinted primary only for enabled shelves.
                Text(
                    text = stringResource(
                        if (selected) R.string.settings_top_navigation_visible
                        else R.string.settings_top_navigation_hidden
                    ),
                    color = if (selected) primary else onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The chip calls onToggle for both states. The dialog decides whether that removes the
            // shelf or appends it.
            DashboardShelfActionChip(
                text = stringResource(
                    if (selected) R.string.settings_home_dashboard_remove
                    else R.string.settings_home_dashboard_add
                ),
                selected = selected,
                onClick = onToggle
            )
            // Only enabled rows get reorder buttons, because order has meaning only within the
            // enabled list.
            if (selected) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button is disabled at its end of the list, which keeps the index
                    // arithmetic in the move callbacks within bounds.
                    TvButton(onClick = onMoveUp, enabled = canMoveUp) { Text("↑") }
                    TvButton(onClick = onMoveDown, enabled = canMoveDown) { Text("↓") }
                }
            }
        }
    }
}

/**
 * An enabled chip uses a primary tint at 0.16 alpha, rising to 0.24 when focused. An available
 * chip uses surfaceElevated, and surfaceHighlight when focused. Both chips share a 1dp divider
 * border that becomes a FocusSpec-width focus border when focused.
 */
@Composable
private fun DashboardShelfActionChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    TvClickableSurface(
        onClick = onClick,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.16f) else surfaceElevated,
            contentColor = onSurface,
            focusedContainerColor = if (selected) primary.copy(alpha = 0.24f) else surfaceHighlight,
            focusedContentColor = onSurface
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, AppColors.divider),
                shape = RoundedCornerShape(12.dp)
            ),
            focusedBorder = Border(
                border = BorderStroke(FocusSpec.borderWidth, focusBorder),
                shape = RoundedCornerShape(12.dp)
            )
        )
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
        )
    }
}

/**
 * The when has no else branch, so it compiles only while these branches cover every
 * AppHomeDashboardShelf value. Adding a shelf means adding its label branch here.
 */
@Composable
private fun labelResId(item: AppHomeDashboardShelf): Int = when (item) {
    AppHomeDashboardShelf.FAVORITE_CHANNELS -> R.string.dashboard_favorite_channels
    AppHomeDashboardShelf.RECENT_CHANNELS -> R.string.dashboard_recent_channels
    AppHomeDashboardShelf.LIVE_SHORTCUTS -> R.string.dashboard_live_shortcuts
    AppHomeDashboardShelf.CONTINUE_WATCHING -> R.string.dashboard_continue_watching
    AppHomeDashboardShelf.RECENT_MOVIES -> R.string.dashboard_recent_movies
    AppHomeDashboardShelf.RECENT_SERIES -> R.string.dashboard_recent_series
    AppHomeDashboardShelf.PINNED_CATEGORIES -> R.string.dashboard_pinned_categories
    AppHomeDashboardShelf.FAVORITE_MOVIES -> R.string.dashboard_favorite_movies
    AppHomeDashboardShelf.FAVORITE_SERIES -> R.string.dashboard_favorite_series
    AppHomeDashboardShelf.TRAKT_WATCHLIST_MOVIES -> R.string.dashboard_trakt_watchlist_movies
    AppHomeDashboardShelf.TRAKT_WATCHLIST_SERIES -> R.string.dashboard_trakt_watchlist_series
    AppHomeDashboardShelf.CONTINUE_WATCHING_MOVIES -> R.string.dashboard_continue_watching_movies
    AppHomeDashboardShelf.CONTINUE_WATCHING_SERIES -> R.string.dashboard_continue_watching_series
    AppHomeDashboardShelf.TOP_RATED_MOVIES -> R.string.dashboard_top_rated_movies
    AppHomeDashboardShelf.RECOMMENDED_MOVIES -> R.string.dashboard_recommended_movies
}
