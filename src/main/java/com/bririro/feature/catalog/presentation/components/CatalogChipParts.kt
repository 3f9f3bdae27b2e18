/*
 * Shared building blocks for chip rows: a modifier that keeps vertical scrolling inside a row, the
 * pill-shaped chip, the layout of a chip's label and supporting text, and helpers for the click
 * sound, the focus sound and the selected semantics. The sound helpers play through the
 * TvInteractionSounds they are given. The focus helper relies on a MutableState that the caller
 * keeps across focus events for each chip.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvInteractionSounds
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight

/** Vertical scrolling left over inside the row stays there, so the screen around it does not move. */
fun Modifier.suppressParentVerticalScroll(): Modifier = nestedScroll(VerticalScrollSink)

/**
 * Claims all vertical scroll and fling left over after the children scroll, so none of it reaches
 * the ancestors. Horizontal leftovers still pass on.
 */
private object VerticalScrollSink : NestedScrollConnection {
    // For example, 5 horizontal and 30 vertical left over returns (0, 30) as consumed, leaving the
    // 5 for the parent.
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset = Offset(0f, available.y)

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity = Velocity(0f, available.y)
}

/** A pill for one choice of a chip row: its text, and below it the supporting text when given. */
@Composable
fun CategoryChip(
    selected: Boolean,
    text: String,
    supportingText: String?,
    onClick: () -> Unit,
    style: TextStyle,
    maxLines: Int,
    horizontalPadding: Dp,
    dense: Boolean,
    modifier: Modifier = Modifier
) {
    // A 999dp corner radius makes a full pill at any chip size. Focused colours replace the
    // selected tint, and a focused scale of 1 keeps the chip from growing on focus.
    Surface(
        onClick = onClick,
        modifier = modifier.semantics(mergeDescendants = true) { chipSemantics(selected) },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(999.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) primary.copy(alpha = 0.18f) else surfaceElevated,
            contentColor = if (selected) primary else onSurface,
            focusedContainerColor = surfaceHighlight,
            focusedContentColor = onSurface
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(focusedBorder = Border(BorderStroke(2.dp, focusBorder), shape = RoundedCornerShape(999.dp)))
    ) {
        // Dense chips use 4dp vertical padding instead of 8dp.
        Column(modifier = Modifier.padding(horizontal = horizontalPadding, vertical = if (dense) 4.dp else 8.dp)) {
            Text(text = text, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The label is limited to one line. The supporting text uses the caller's style and
            // line limit.
            supportingText?.let { Text(text = it, style = style, color = onSurfaceDim, maxLines = maxLines, overflow = TextOverflow.Ellipsis) }
        }
    }
}

/** The label and supporting text inside a chip of a chip row. */
@Composable
fun ChipRowChipContent(chipHorizontalPadding: Int, item: ChipRowItem, supportingTextMaxLines: Int, supportingTextStyle: TextStyle) {
    // The Int padding is converted to dp here, and the vertical padding is always 8dp.
    Column(modifier = Modifier.padding(horizontal = chipHorizontalPadding.dp, vertical = 8.dp)) {
        Text(text = item.label, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        item.supportingText?.let {
            Text(text = it, style = supportingTextStyle, color = onSurfaceDim, maxLines = supportingTextMaxLines, overflow = TextOverflow.Ellipsis)
        }
    }
}

internal fun chipClicked(sounds: TvInteractionSounds, item: ChipRowItem) {
    // The select sound plays before the item's own click handler runs.
    sounds.playSelect()
    item.onClick()
}

/** The focus sound plays only when focus is newly gained. */
internal fun chipFocusChanged(sounds: TvInteractionSounds, focused: MutableState<Boolean>, focusState: FocusState) {
    // Focus moving between already-focused states plays nothing. The stored state is updated on
    // every call, including loss of focus, so the next gain plays again.
    if (focusState.isFocused && !focused.value) sounds.playFocus()
    focused.value = focusState.isFocused
}

internal fun SemanticsPropertyReceiver.chipSemantics(isSelected: Boolean) {
    selected = isSelected
}
