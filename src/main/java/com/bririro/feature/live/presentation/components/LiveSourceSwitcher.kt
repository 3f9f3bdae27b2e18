/*
 * Renders a TV-style dropdown that shows the current live source and lets the user pick another
 * one from a list of options. The switcher keeps its expanded and focus state locally. Pressing
 * the header surface, by remote or mouse, toggles the list. The list is drawn in the same Box
 * below the header, and each row reports its source through onSourceSelected and then collapses
 * the list. The shown title comes from matching the given source against the options, and sizes
 * adapt to the compact flag and the screen width.
 */
package com.bririro.feature.live.presentation.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ActiveLiveSourceOption

/**
 * The header button and the optional list share one Box, so the list overlays the content that
 * follows instead of using a popup window.
 */
@Composable
fun LiveSourceSwitcher(
    source: ActiveLiveSource?,
    options: List<ActiveLiveSourceOption>,
    onSourceSelected: (ActiveLiveSource) -> Unit,
    initiallyExpanded: Boolean = false,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
    noProviderLabel: String = "No provider",
    selectedLabel: String = "Selected",
    unavailableLabel: String = "Unavailable"
) {
    // Seeded from initiallyExpanded only on first composition; remember has no key, so a later
    // change to that parameter does not reopen or close the list.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    // Tracked by hand so the unfocused containerColor and the title color can react to focus,
    // beyond what focusedContainerColor alone gives.
    var switcherFocused by remember { mutableStateOf(false) }
    val switcherFocusRequester = remember { FocusRequester() }
    // Null when source is null or no option carries an equal source; with duplicates the first
    // match wins, and the title then falls back to noProviderLabel.
    val currentOption = options.firstOrNull { it.source == source }
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
    // The compact flag and a 700dp screen-width threshold pick the header minimum width; for
    // example compact on a 640dp screen gives 132dp, and non-compact on 960dp gives 220dp.
    val minWidth = when {
        compact && screenWidthDp < 700.dp -> 132.dp
        compact -> 156.dp
        screenWidthDp < 700.dp -> 180.dp
        else -> 220.dp
    }
    // The same two tests size the list, which is kept wider than the header in every case (200 vs
    // 132, 240 vs 156, 220 vs 180, 300 vs 220).
    val dropdownWidth = when {
        compact && screenWidthDp < 700.dp -> 200.dp
        compact -> 240.dp
        screenWidthDp < 700.dp -> 220.dp
        else -> 300.dp
    }

    // Enabled only while open, so Back first closes the list; when collapsed, the back press is
    // left to other handlers.
    BackHandler(enabled = expanded) {
        expanded = false
    }

    Box(modifier = modifier) {
        // Both the remote click and mouseClickable toggle expanded; the focus requester is passed
        // so a mouse click can also move focus here.
        Surface(
            onClick = { expanded = !expanded },
            modifier = Modifier
                .defaultMinSize(minWidth = minWidth)
                .focusRequester(switcherFocusRequester)
                .mouseClickable(focusRequester = switcherFocusRequester) { expanded = !expanded }
                .onFocusChanged { switcherFocused = it.isFocused },
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (switcherFocused) {
                    primary.copy(alpha = 0.12f)
                } else {
                    surfaceElevated.copy(alpha = 0.96f)
                },
                focusedContainerColor = primary.copy(alpha = 0.18f)
            ),
            border = ClickableSurfaceDefaults.border(
                border = Border(
                    border = BorderStroke(1.dp, primary.copy(alpha = 0.14f)),
                    shape = RoundedCornerShape(12.dp)
                ),
                focusedBorder = Border(
                    border = BorderStroke(2.dp, focusBorder),
                    shape = RoundedCornerShape(12.dp)
                )
            )
        ) {
            Row(
                modifier = Modifier.padding(
                    horizontal = if (compact) 10.dp else 12.dp,
                    vertical = if (compact) 5.dp else 7.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight lets the title take the free space beside the arrow, while widthIn caps
                // it at 180dp or 280dp.
                Text(
                    text = currentOption?.title ?: noProviderLabel,
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(max = if (compact) 180.dp else 280.dp),
                    color = if (switcherFocused) primary else onBackground,
                    style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyMedium
                )
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = onSurfaceDim
                )
            }
        }

        // With an empty options list nothing opens, although expanded still flips and the arrow
        // icon changes.
        if (expanded && options.isNotEmpty()) {
            Surface(
                modifier = Modifier
                    .padding(top = if (compact) 38.dp else 46.dp)
                    .width(dropdownWidth),
                shape = RoundedCornerShape(12.dp),
                colors = SurfaceDefaults.colors(
                    containerColor = surfaceElevated
                )
            ) {
                val screenHeightDp = LocalConfiguration.current.screenHeightDp
                Column(
                    modifier = Modifier
                        .padding(8.dp)
                        .heightIn(max = (screenHeightDp - 100).coerceAtLeast(160).dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Selection compares each option's source with the current source, so more
                    // than one row can show as selected if sources repeat.
                    options.forEach { option ->
                        LiveSourceItem(
                            option = option,
                            selected = option.source == source,
                            onClick = {
                                onSourceSelected(option.source)
                                expanded = false
                            },
                            selectedLabel = selectedLabel,
                            unavailableLabel = unavailableLabel
                        )
                    }
                }
            }
        }
    }
}

/**
 * One row of the list, a clickable surface with a title, an optional subtitle and a trailing
 * status label; its colors depend on both focus and selection.
 */
@Composable
private fun LiveSourceItem(
    option: ActiveLiveSourceOption,
    selected: Boolean,
    onClick: () -> Unit,
    selectedLabel: String,
    unavailableLabel: String
) {
    // Each row remembers its own focus flag and requester, so mouse clicks can focus that row and
    // its colors follow focus.
    var focused by remember { mutableStateOf(false) }
    val itemFocusRequester = remember { FocusRequester() }

    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(itemFocusRequester)
            .mouseClickable(focusRequester = itemFocusRequester) { onClick() }
            .onFocusChanged { focused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(4.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.2f) else Color.Transparent,
            focusedContainerColor = primary.copy(alpha = 0.3f)
        )
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = option.title,
                    color = if (focused || selected) primary else onBackground,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The subtitle line is drawn only when it is non-null and not blank, so blank
                // subtitles do not add an empty line.
                option.subtitle?.takeIf { it.isNotBlank() }?.let { subtitle ->
                    Text(
                        text = subtitle,
                        color = onSurfaceDim,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // The selected state takes priority over the unavailable state: a selected disabled
            // option shows selectedLabel, and an enabled unselected option shows an empty label.
            Text(
                text = when {
                    selected -> selectedLabel
                    !option.isEnabled -> unavailableLabel
                    else -> ""
                },
                color = if (selected) primary else onSurfaceDim,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
