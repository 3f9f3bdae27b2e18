/*
 * Renders a collapsible quick-filter panel for the live screen, plus helpers that order filter
 * keys and work out which chip is highlighted. A clickable header toggles a saveable `expanded`
 * flag. When expanded, the panel adds optional buttons for hidden categories and channels, an
 * add-filter button, and either an empty message or a chip row. The chip row leads with a sentinel
 * "all" chip, followed by each saved filter. Picking a chip routes to one of two callbacks and
 * collapses the panel; every action is ignored while `disabled` is true.
 */
package com.bririro.feature.live.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight

/**
 * Sentinel chip key; chip clicks compare against it to choose `onAllSelected` over
 * `onSavedFilterSelected`.
 */
internal const val LIVE_ALL_CATEGORY_FILTER_KEY = "__all_categories__"

/**
 * Puts the sentinel first, then the saved filters in their given order, e.g. ["News", "Sports"]
 * becomes [sentinel, "News", "Sports"].
 */
internal fun liveQuickFilterKeys(savedFilters: List<String>): List<String> {
    return listOf(LIVE_ALL_CATEGORY_FILTER_KEY) + savedFilters
}

/**
 * An active filter always wins. Otherwise a blank query selects the "all" chip, and a non-blank
 * query yields null so no chip is highlighted; e.g. activeFilter null with query "spo" gives null.
 */
internal fun liveQuickFilterSelection(
    activeFilter: String?,
    categorySearchQuery: String
): String? {
    return activeFilter ?: if (categorySearchQuery.isBlank()) LIVE_ALL_CATEGORY_FILTER_KEY else null
}

@Composable
internal fun LiveQuickFiltersPanel(
    savedFilters: List<String>,
    categorySearchQuery: String,
    activeFilter: String?,
    hiddenCategoriesLabel: String?,
    hiddenChannelsLabel: String?,
    buttonTitle: String,
    chipTitle: String,
    showLabel: String,
    hideLabel: String,
    filterSubtitle: String,
    allLabel: String,
    emptyLabel: String,
    addChipLabel: String,
    disabled: Boolean,
    onShowHiddenCategories: () -> Unit,
    onShowHiddenChannels: () -> Unit,
    onAddFilter: () -> Unit,
    onAllSelected: () -> Unit,
    onSavedFilterSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on `savedFilters`, so any change to that list rebuilds the state and the panel starts
    // collapsed again; otherwise the flag survives recreation through saved state.
    var expanded by rememberSaveable(savedFilters) { mutableStateOf(false) }
    // The header stays visible in both states, and clicking it flips `expanded`.
    TvClickableSurface(
        onClick = { if (!disabled) expanded = !expanded },
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        enabled = !disabled,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated,
            focusedContainerColor = surfaceHighlight.copy(alpha = 0.9f)
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, primary.copy(alpha = 0.85f)),
                shape = RoundedCornerShape(12.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(buttonTitle, color = onSurface, style = MaterialTheme.typography.labelLarge)
                // The trailing label tells what the next click will do: hide while expanded, show
                // while collapsed.
                Text(
                    if (expanded) hideLabel else showLabel,
                    color = primary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Text(
                filterSubtitle,
                color = onSurfaceDim,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // While collapsed nothing more is emitted, so the controls below are composed only when
    // expanded and are laid out after the header surface, not inside it.
    if (!expanded) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null label means the hidden-categories button is not shown at all.
        if (hiddenCategoriesLabel != null) {
            TvButton(
                onClick = onShowHiddenCategories,
                modifier = Modifier.fillMaxWidth(),
                enabled = !disabled
            ) {
                Text(hiddenCategoriesLabel)
            }
        }
        // Same rule as above: a null label omits the hidden-channels button.
        if (hiddenChannelsLabel != null) {
            TvButton(
                onClick = onShowHiddenChannels,
                modifier = Modifier.fillMaxWidth(),
                enabled = !disabled
            ) {
                Text(hiddenChannelsLabel)
            }
        }
        TvButton(
            onClick = onAddFilter,
            modifier = Modifier.fillMaxWidth(),
            enabled = !disabled
        ) {
            Text(addChipLabel)
        }
        // The empty message needs both no saved filters and a blank query. With a query but no
        // saved filters, the row shows only the "all" chip, and nothing is selected.
        if (savedFilters.isEmpty() && categorySearchQuery.isBlank()) {
            Text(
                emptyLabel,
                color = onSurfaceDim,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 4.dp, bottom = 10.dp)
            )
        } else {
            // Each saved filter string serves as both the chip key and its label, with the "all"
            // chip first, matching the order from `liveQuickFilterKeys`.
            LiveSelectionChipRow(
                title = chipTitle,
                items = listOf(
                    LiveSelectionChip(
                        key = LIVE_ALL_CATEGORY_FILTER_KEY,
                        label = allLabel
                    )
                ) + savedFilters.map { LiveSelectionChip(key = it, label = it) },
                selectedKey = liveQuickFilterSelection(
                    activeFilter = activeFilter,
                    categorySearchQuery = categorySearchQuery
                ),
                onItemClick = { key ->
                    if (!disabled) {
                        // Key equality with the sentinel is the only test separating the "all"
                        // chip from saved filters.
                        if (key == LIVE_ALL_CATEGORY_FILTER_KEY) {
                            onAllSelected()
                        } else {
                            onSavedFilterSelected(key)
                        }
                        // Collapses after any chip pick. Because it sits inside the `disabled`
                        // check, clicks while disabled leave the panel open.
                        expanded = false
                    }
                },
                modifier = Modifier.padding(bottom = 10.dp),
                horizontalContentPadding = PaddingValues(horizontal = 0.dp)
            )
        }
    }
}
