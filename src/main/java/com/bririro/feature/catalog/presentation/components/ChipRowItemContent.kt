/*
 * Renders one chip of a chip row inside a lazy list as a TV Surface, styled by whether its key
 * matches selectedKey. The class holds settings shared by the whole row, and invoke is called per
 * lazy item with an index into items. Remote clicks and mouse clicks both go to chipClicked, and
 * focus changes go to chipFocusChanged along with a per-chip focus flag.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface

import com.bririro.core.ui.interaction.TvInteractionSounds
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight

private class ChipRowItemContent(
    private val items: List<ChipRowItem>,
    private val selectedKey: String?,
    private val sounds: TvInteractionSounds,
    private val focusedContainerBoostWhenSelected: Boolean,
    private val chipHorizontalPadding: Int,
    private val supportingTextMaxLines: Int,
    private val supportingTextStyle: TextStyle
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // A null selectedKey leaves every chip unselected unless an item's own key is null.
        val isSelected = item.key == selectedKey
        // Keyed on item.key so a slot that starts showing a different key gets a fresh flag
        // instead of keeping the previous chip's focus state.
        val isFocused = remember(item.key) { mutableStateOf(false) }
        val focusRequester = remember(item.key) { FocusRequester() }
        // The 999.dp corner radius is larger than half of any chip's height, so the ends are fully
        // rounded; focusedScale of 1f keeps the focused chip at its size, and the 2dp border shows
        // focus.
        Surface(
            onClick = { chipClicked(sounds, item) },
            modifier = Modifier
                .focusRequester(focusRequester)
                .mouseClickable(focusRequester = focusRequester) { chipClicked(sounds, item) }
                .onFocusChanged { focusState ->
                    chipFocusChanged(sounds, isFocused, focusState)
                }
                .semantics(mergeDescendants = true) { chipSemantics(isSelected) },
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(999.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isSelected) {
                    // A resting selected chip gets primary at 18% alpha.
                    primary.copy(alpha = 0.18f)
                } else {
                    surfaceElevated
                },
                contentColor = if (isSelected) primary else onSurface,
                // The focused tint is only boosted for the selected chip when requested
                focusedContainerColor = when {
                    // With the boost, a focused selected chip gets 28% alpha; without it, it gets
                    // surfaceHighlight, the same as an unselected chip.
                    isSelected && focusedContainerBoostWhenSelected -> primary.copy(alpha = 0.28f)
                    else -> surfaceHighlight
                },
                focusedContentColor = onSurface
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(2.dp, focusBorder),
                    shape = RoundedCornerShape(999.dp)
                )
            )
        ) {
            // Padding and supporting-text limits come from the row settings, not from the item.
            ChipRowChipContent(
                chipHorizontalPadding = chipHorizontalPadding,
                item = item,
                supportingTextMaxLines = supportingTextMaxLines,
                supportingTextStyle = supportingTextStyle
            )
        }
    }
}
