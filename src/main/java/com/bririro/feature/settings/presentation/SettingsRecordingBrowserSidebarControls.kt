/*
 * Draws the recordings sidebar header: a title, an items-count line, a row of status filter chips
 * and a search field. The caller holds the query and the selected status, and every change goes
 * back out through callbacks. The search text field sits inside a focusable clickable surface.
 * D-pad focus lands on that surface first. A click unlocks the field, moves focus into it and
 * shows the keyboard. Leaving the field or pressing Search locks it again.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.RecordingStatus
import com.bririro.feature.settings.R

/**
 * Holds no state of its own. The caller owns the query and the selected status and gets each
 * change through the two callbacks. searchEnabled is passed unchanged to the search field.
 */
@Composable
internal fun RecordingBrowserSidebarControls(
    count: Int,
    total: Int,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    status: RecordingStatus?,
    onStatusFilterChange: (RecordingStatus?) -> Unit,
    searchEnabled: Boolean
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stringResource(R.string.settings_recording_title),
                style = MaterialTheme.typography.titleSmall,
                color = primary
            )
            // count and total fill the resource's two format arguments in that order.
            Text(
                stringResource(R.string.settings_recording_items_count, count, total),
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceDim
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The All chip is highlighted only when no status is selected, and clicking it always
            // sends null.
            CompactRecordingActionChip(
                label = stringResource(R.string.settings_recording_filter_all),
                color = if (status == null) primary else onSurfaceDim,
                onClick = { onStatusFilterChange(null) }
            )
            // Makes one chip per enum entry, in declaration order. Clicking the active chip
            // toggles the filter off: with status = X, clicking X sends null, and clicking another
            // entry Y sends Y. Only the active chip takes its status accent color.
            RecordingStatus.entries.forEach { value ->
                CompactRecordingActionChip(
                    label = recordingStatusLabel(value),
                    color = if (status == value) recordingStatusAccent(value) else onSurfaceDim,
                    onClick = { onStatusFilterChange(if (status == value) null else value) }
                )
            }
        }
        RecordingBrowserSearchField(
            query = searchQuery,
            onQueryChange = onSearchQueryChange,
            enabled = searchEnabled
        )
    }
}

/**
 * Editing is gated by readOnlyMode, so focus passing over the surface does not by itself make the
 * text editable.
 */
@Composable
private fun RecordingBrowserSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    enabled: Boolean
) {
    // searchRequester targets the outer surface and resultsRequester the inner text field. The
    // click and Search handlers pass focus between the two.
    val searchRequester = remember { FocusRequester() }
    val resultsRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // True while editing is unlocked; starts unlocked when search is not enabled
    val readOnlyMode = remember(enabled) { mutableStateOf(!enabled) }

    // Setting readOnlyMode to true makes readOnly false when enabled. The field must be unlocked
    // before focus moves into it. If keyboardController is null, only the focus moves.
    TvClickableSurface(
        onClick = {
            // First D-pad click: unlock editing and focus the text field
            readOnlyMode.value = true
            resultsRequester.requestFocus()
            keyboardController?.show()
        },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(searchRequester),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated,
            focusedContainerColor = surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, onSurfaceDim.copy(alpha = 0.3f)), shape = RoundedCornerShape(8.dp)),
            focusedBorder = Border(BorderStroke(2.dp, focusBorder), shape = RoundedCornerShape(8.dp))
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.0f)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The hint is drawn in the same Box underneath the field and disappears once the query
            // has at least one character.
            if (query.isEmpty()) {
                Text(
                    stringResource(R.string.settings_recording_search_hint),
                    color = onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // With enabled = true, the field starts read-only and becomes editable only after a
            // surface click. With enabled = false, readOnly evaluates to false whatever
            // readOnlyMode holds. readOnlyMode is remembered with enabled as its key, so when
            // enabled changes it is recreated with the value !enabled.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(resultsRequester)
                    .onFocusChanged { focusState ->
                        if (!focusState.isFocused && enabled) {
                            // Runs only when enabled. It re-locks the field and hides the
                            // keyboard, so getting back into the field takes another surface
                            // click.
                            readOnlyMode.value = false
                            keyboardController?.hide()
                        }
                    },
                readOnly = enabled && !readOnlyMode.value, // Lock ONLY if already enabled and not unlocked
                textStyle = MaterialTheme.typography.bodySmall.copy(color = onBackground),
                cursorBrush = SolidColor(primary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        // Pressing Search re-locks and moves focus back to the surrounding surface
                        readOnlyMode.value = false
                        keyboardController?.hide()
                        searchRequester.requestFocus()
                    }
                ),
                singleLine = true
            )
        }
    }
}
