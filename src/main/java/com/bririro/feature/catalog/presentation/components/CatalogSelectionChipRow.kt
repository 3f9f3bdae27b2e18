/*
 * Draws a horizontal row of selectable chips for a TV catalog screen, with an optional title and
 * subtitle above it. ChipRowSection takes ready-made ChipRowItem entries, marks the chip whose key
 * equals selectedKey as selected, and hands drawing to CategoryChip. SelectionChipRow turns
 * SelectionChip values into ChipRowItem entries, each with a click lambda that reports that chip's
 * key to onChipSelected. Each chip keeps its own focus flag so that a focus sound plays when focus
 * arrives.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.rememberTvInteractionSounds
import com.bririro.core.ui.theme.onSurfaceDim

@Composable
fun ChipRowSection(
    chips: List<ChipRowItem>,
    selectedKey: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    horizontalPadding: Int = 24,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp),
    chipHorizontalPadding: Int = 16,
    style: TextStyle = MaterialTheme.typography.bodySmall,
    maxLines: Int = Int.MAX_VALUE,
    dense: Boolean = false
) {
    // An empty list draws nothing at all, not even the title, and skips the sound setup below.
    if (chips.isEmpty()) return
    // One sound handle is taken per section and shared by every chip's focus handler.
    val interactionSounds = rememberTvInteractionSounds()
    Column(modifier = modifier.fillMaxWidth().padding(vertical = 6.dp).suppressParentVerticalScroll()) {
        // A blank title such as "  " is treated like null, so no header is drawn;
        // horizontalPadding lines up the text, while the chips' inset comes from contentPadding
        // instead.
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                color = onSurfaceDim,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(horizontal = horizontalPadding.dp)
            )
        }
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = onSurfaceDim,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = horizontalPadding.dp, vertical = 2.dp)
            )
        }
        LazyRow(
            contentPadding = contentPadding,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keying items by chip.key keeps each chip's remembered focus flag with the same chip
            // when the list is reordered; LazyRow rejects duplicate keys, so keys must be unique.
            items(
                chips,
                key = { it.key },
                contentType = { "selection_chip" }
            ) { chip ->
                var focused by remember { mutableStateOf(false) }
                val primaryText = chip.label

                // Selection is a plain string match against selectedKey, so when no key matches,
                // no chip appears selected.
                CategoryChip(
                    selected = chip.key == selectedKey,
                    text = primaryText,
                    supportingText = chip.supportingText,
                    onClick = chip.onClick,
                    style = style,
                    maxLines = maxLines,
                    horizontalPadding = chipHorizontalPadding.dp,
                    dense = dense,
                    modifier = Modifier.onFocusChanged { focusState ->
                        // Play the focus sound only when focus is newly gained
                        if (focusState.isFocused && !focused) {
                            interactionSounds.playFocus()
                        }
                        // The flag is updated after the check so the condition sees a
                        // false-to-true change: moving focus away and back plays the sound again,
                        // but repeated callbacks while still focused do not.
                        focused = focusState.isFocused
                    }
                )
            }
        }
    }
}

/**
 * Uses ChipRowSection's default text style, line limit and density, and lets the caller set only
 * the title, subtitle and contentPadding.
 */
@Composable
fun SelectionChipRow(
    title: String,
    chips: List<SelectionChip>,
    selectedKey: String,
    onChipSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp)
) {
    // The list is mapped again on each recomposition, so every pass builds new click lambdas, each
    // capturing its own chip's key.
    ChipRowSection(
        chips = chips.map { chip ->
            ChipRowItem(
                key = chip.key,
                label = chip.label,
                supportingText = chip.supportingText,
                onClick = { onChipSelected(chip.key) }
            )
        },
        selectedKey = selectedKey,
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        contentPadding = contentPadding
    )
}
