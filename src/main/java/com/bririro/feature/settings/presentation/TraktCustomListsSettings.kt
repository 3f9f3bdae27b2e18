/*
 * Renders the settings section for managing the user's Trakt custom lists: creating, reordering
 * and deleting lists, and reordering or removing their items. The screen reads list state, account
 * state, a busy flag and a failure from a Hilt view model, and it sends every action back to that
 * view model as a call. Only UI choices stay local: which single list is expanded, the create
 * form's text, and the list awaiting delete confirmation. CustomListRow draws one list and its
 * items and reports actions through callbacks. While busy is true, nearly every control is
 * disabled.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.feature.settings.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import com.bririro.core.ui.components.TvOutlinedTextField
import com.bririro.domain.trakt.TraktCustomList
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListsFailure
import com.bririro.domain.trakt.TraktCustomListsState
import com.bririro.feature.settings.R as SettingsR

private val traktCustomListsRefresh: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_refresh))
}

private val traktCustomListsName: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.trakt_custom_lists_name),
        color = AppColors.textSecondary
    )
}

private val traktCustomListsOptionalDescription: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.trakt_custom_lists_optional_description),
        color = AppColors.textSecondary
    )
}

private val traktCustomListsCreate: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_create))
}

private val traktCustomListsDeleteTextButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete))
}

private val traktCustomListsCancelTextButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_cancel))
}

private val traktCustomListsDeleteTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete_title))
}

private val traktCustomListsMoveUpOne: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_up))
}

private val traktCustomListsMoveDownOne: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_down))
}

private val traktCustomListsDeleteButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete))
}

private val traktCustomListsMoveUpTwo: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_up))
}

private val traktCustomListsMoveDownTwo: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_down))
}

private val traktCustomListRemoveItem: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_list_remove_item))
}

/**
 * Lists are refreshed when the account's connection or username changes. The failure message at
 * the bottom reads the view model's separate failure flow, not state.failure.
 */
@Composable
internal fun TraktCustomListsSettings() {
    val model = hiltViewModel<TraktCustomListsSettingsViewModel>()
    // state holds the lists, their items and the loading sets, while account, busy and failure are
    // separate flows. Each is collected into Compose state, so any change recomposes the section.
    val state by model.state.collectAsState()
    val account by model.accountState.collectAsState()
    val busy by model.busy.collectAsState()
    val failure by model.failure.collectAsState()
    // Holds the id of the one expanded list, or null. Because only a single id is stored, opening
    // a list collapses whichever list was open before.
    var expandedId by remember { mutableStateOf<Long?>(null) }
    // creating shows the create form; newName and newDescription hold its text until a submit
    // clears them.
    var creating by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    var newDescription by remember { mutableStateOf("") }
    // Non-null while the delete confirmation dialog is showing for that list.
    var pendingDeletion by remember { mutableStateOf<TraktCustomList?>(null) }

    // Runs on first composition and again whenever connected or username changes. Whether anything
    // is actually fetched is left to refreshIfAccountChanged.
    LaunchedEffect(account.connected, account.username) {
        model.refreshIfAccountChanged(account.username, account.connected)
    }
    // Whenever state.failure becomes null, including on first composition if it starts null, the
    // view model's separate failure flow is cleared as well, which removes the message below.
    LaunchedEffect(state.failure) { if (state.failure == null) model.clearFailure() }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(SettingsR.string.trakt_custom_lists_title), color = AppColors.textPrimary)
        Text(
            stringResource(SettingsR.string.trakt_custom_lists_description),
            color = AppColors.textSecondary,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Button(
                onClick = { model.refresh() },
                enabled = !busy,
                colors = ButtonDefaults.colors(
                    containerColor = AppColors.surfaceEmphasis,
                    contentColor = AppColors.textPrimary,
                    disabledContainerColor = AppColors.surfaceEmphasis.copy(alpha = 0.6f),
                    disabledContentColor = AppColors.textSecondary,
                ),
            ) { Text(stringResource(SettingsR.string.trakt_custom_lists_refresh)) }
            // Toggles the form and switches its own label between create and cancel. Cancelling
            // this way keeps the typed text, so reopening the form shows it again.
            Button(
                onClick = { creating = !creating },
                enabled = !busy,
                colors = ButtonDefaults.colors(
                    containerColor = AppColors.surfaceEmphasis,
                    contentColor = AppColors.textPrimary,
                    disabledContainerColor = AppColors.surfaceEmphasis.copy(alpha = 0.6f),
                    disabledContentColor = AppColors.textSecondary,
                ),
            ) { Text(stringResource(if (creating) SettingsR.string.settings_cancel else SettingsR.string.trakt_custom_lists_create)) }
        }

        if (creating) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TvOutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text(stringResource(SettingsR.string.trakt_custom_lists_name)) },
                    singleLine = true,
                    enabled = !busy,
                    colors = { focused -> traktListTextFieldColors(focused) },
                    modifier = Modifier.widthIn(max = 520.dp),
                )
                TvOutlinedTextField(
                    value = newDescription,
                    onValueChange = { newDescription = it },
                    label = { Text(stringResource(SettingsR.string.trakt_custom_lists_optional_description)) },
                    minLines = 2,
                    maxLines = 3,
                    enabled = !busy,
                    colors = { focused -> traktListTextFieldColors(focused) },
                    modifier = Modifier.widthIn(max = 520.dp),
                )
                Text(
                    stringResource(SettingsR.string.trakt_custom_lists_private_note),
                    color = AppColors.textSecondary,
                )
                // The fields are cleared and the form closed right after create is called, without
                // waiting for its result. The button stays disabled for blank names, so a name
                // made only of spaces cannot be submitted.
                Button(
                    onClick = {
                        model.create(newName, newDescription)
                        newName = ""
                        newDescription = ""
                        creating = false
                    },
                    enabled = !busy && newName.isNotBlank(),
                    colors = ButtonDefaults.colors(
                        containerColor = AppColors.brand,
                        contentColor = AppColors.onPrimary,
                        disabledContainerColor = AppColors.surfaceEmphasis,
                        disabledContentColor = AppColors.textSecondary,
                    ),
                ) { Text(stringResource(SettingsR.string.trakt_custom_lists_create)) }
            }
        }

        when {
            // The list area has three states: lists not loaded yet, lists loaded but empty, or one
            // CustomListRow per list. When not loaded, it shows loading text while busy or
            // refreshingLists, and a not-loaded text otherwise.
            !state.listsLoaded -> Text(
                stringResource(
                    if (busy || state.refreshingLists) {
                        SettingsR.string.trakt_custom_lists_loading
                    } else {
                        SettingsR.string.trakt_custom_lists_not_loaded
                    },
                ),
                color = AppColors.textSecondary,
            )
            state.lists.isEmpty() -> Text(
                stringResource(SettingsR.string.trakt_custom_lists_empty),
                color = AppColors.textSecondary,
            )
            else -> state.lists.forEachIndexed { listIndex, list ->
                val expanded = expandedId == list.id
                // Move flags follow position, so the first list cannot move up and the last cannot
                // move down. List moves pass a step of -1 or 1 to the view model, and item moves
                // pass the item with the same step.
                CustomListRow(
                    list = list,
                    expanded = expanded,
                    state = state,
                    busy = busy,
                    onToggle = {
                        if (expandedId != list.id) {
                            // Expanding a list always calls openList, even when re-expanding a
                            // list opened before. Clicking the expanded list only collapses it,
                            // with no view model call. For example, opening id 1, then id 2, then
                            // id 2 again gives expandedId 1, 2, null, with calls to openList(1)
                            // and openList(2) only.
                            expandedId = list.id
                            model.openList(list.id)
                        } else {
                            expandedId = null
                        }
                    },
                    onRemoveItem = { model.remove(list.id, it) },
                    onDelete = { pendingDeletion = list },
                    canMoveUp = listIndex > 0,
                    canMoveDown = listIndex < state.lists.lastIndex,
                    onMoveUp = { model.moveList(list.id, -1) },
                    onMoveDown = { model.moveList(list.id, 1) },
                    onMoveItemUp = { model.moveItem(list.id, it, -1) },
                    onMoveItemDown = { model.moveItem(list.id, it, 1) },
                )
            }
        }

        // Each named failure has its own message, and any other value falls back to the generic
        // failed text. Every branch uses the warning color.
        failure?.let {
            val (message, color) = when (it) {
                TraktCustomListsFailure.DISCONNECTED ->
                    SettingsR.string.trakt_custom_lists_connect_first to AppColors.warning
                TraktCustomListsFailure.INCOGNITO ->
                    SettingsR.string.trakt_custom_lists_incognito to AppColors.warning
                TraktCustomListsFailure.READ_LIMIT ->
                    SettingsR.string.trakt_custom_lists_too_large to AppColors.warning
                else -> SettingsR.string.trakt_custom_lists_failed to AppColors.warning
            }
            Text(stringResource(message), color = color)
        }
    }

    // Placed after the Column, and AlertDialog opens in its own window. Back presses and outside
    // taps are ignored while busy. Confirming deletes the list, closes the dialog and collapses
    // the list if it was the expanded one.
    pendingDeletion?.let { list ->
        AlertDialog(
            onDismissRequest = { if (!busy) pendingDeletion = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        model.deleteList(list.id)
                        pendingDeletion = null
                        if (expandedId == list.id) expandedId = null
                    },
                    enabled = !busy,
                ) { Text(stringResource(SettingsR.string.trakt_custom_lists_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeletion = null }, enabled = !busy) {
                    Text(stringResource(SettingsR.string.settings_cancel))
                }
            },
            title = { Text(stringResource(SettingsR.string.trakt_custom_lists_delete_title)) },
            text = {
                Text(stringResource(SettingsR.string.trakt_custom_lists_delete_message, list.name))
            },
        )
    }
}

/**
 * Draws one list: a wide toggle button, move up, move down and delete, followed by the list's
 * items when expanded. It keeps no state and sends every action through its callbacks, and busy
 * disables every one of its buttons.
 */
@Composable
private fun CustomListRow(
    list: TraktCustomList,
    expanded: Boolean,
    state: TraktCustomListsState,
    busy: Boolean,
    onToggle: () -> Unit,
    onRemoveItem: (TraktCustomListItem) -> Unit,
    onDelete: () -> Unit,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onMoveItemUp: (TraktCustomListItem) -> Unit,
    onMoveItemDown: (TraktCustomListItem) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Button(
                onClick = onToggle,
                enabled = !busy,
                colors = ButtonDefaults.colors(
                    containerColor = AppColors.surfaceEmphasis,
                    contentColor = AppColors.textPrimary,
                ),
                modifier = Modifier.weight(1f),
            ) {
                // The button label formats name, item count and privacy into a single string
                // resource.
                Text(
                    stringResource(
                        SettingsR.string.trakt_custom_list_open_with_privacy,
                        list.name,
                        list.itemCount,
                        list.privacy,
                    ),
                )
            }
            Button(
                onClick = onMoveUp,
                enabled = !busy && canMoveUp,
                colors = traktListManageButtonColors(),
            ) { Text(stringResource(SettingsR.string.trakt_custom_lists_move_up)) }
            Button(
                onClick = onMoveDown,
                enabled = !busy && canMoveDown,
                colors = traktListManageButtonColors(),
            ) { Text(stringResource(SettingsR.string.trakt_custom_lists_move_down)) }
            Button(
                onClick = onDelete,
                enabled = !busy,
                colors = traktListManageButtonColors(),
            ) { Text(stringResource(SettingsR.string.trakt_custom_lists_delete)) }
        }
        // loadingItems is checked before itemsLoaded, so a list whose items are being fetched
        // shows the loading text. If neither condition holds, nothing is drawn under the header.
        if (expanded) {
            when {
                list.id in state.loadingItems -> Text(
                    stringResource(SettingsR.string.trakt_custom_lists_loading),
                    color = AppColors.textSecondary,
                )
                state.itemsLoaded(list.id) -> {
                    // A list with no entry in itemsByList is treated as having no items.
                    val items = state.itemsByList[list.id].orEmpty()
                    // Items can only be reordered when every entry has its own unique list item id.
                    val reorderableItems =
                        items.isNotEmpty() &&
                            items.all { it.listItemId != null } &&
                            items.mapNotNull { it.listItemId }.distinct().size == items.size
                    if (items.isEmpty()) {
                        Text(stringResource(SettingsR.string.trakt_custom_lists_no_items), color = AppColors.textSecondary)
                    } else {
                        // Only the first 200 items get a row. take keeps the start of the list, so
                        // index matches the item's position in items. With 250 items, the row at
                        // index 199 still has move down enabled, because lastIndex is 249.
                        items.take(200).forEachIndexed { index, item ->
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                                // Joins title and year with " · " and drops null parts, giving for
                                // example "Title · 2010", or the title alone when year is null.
                                Text(
                                    listOfNotNull(item.title, item.year?.toString()).joinToString(" · "),
                                    color = AppColors.textPrimary,
                                    modifier = Modifier.weight(1f),
                                )
                                // Move buttons appear only when the items are reorderable, while
                                // the remove button is drawn for every item.
                                if (reorderableItems) {
                                    Button(
                                        onClick = { onMoveItemUp(item) },
                                        enabled = !busy && index > 0,
                                        colors = traktListManageButtonColors(),
                                    ) { Text(stringResource(SettingsR.string.trakt_custom_lists_move_up)) }
                                    Button(
                                        onClick = { onMoveItemDown(item) },
                                        enabled = !busy && index < items.lastIndex,
                                        colors = traktListManageButtonColors(),
                                    ) { Text(stringResource(SettingsR.string.trakt_custom_lists_move_down)) }
                                }
                                Button(
                                    onClick = { onRemoveItem(item) },
                                    enabled = !busy,
                                    colors = ButtonDefaults.colors(
                                        containerColor = AppColors.surfaceEmphasis,
                                        contentColor = AppColors.textPrimary,
                                        disabledContainerColor = AppColors.surfaceEmphasis.copy(alpha = 0.6f),
                                        disabledContentColor = AppColors.textSecondary,
                                    ),
                                ) { Text(stringResource(SettingsR.string.trakt_custom_list_remove_item)) }
                            }
                        }
                        // Notes that more items exist than the 200 drawn above.
                        if (items.size > 200) {
                            Text(
                                stringResource(SettingsR.string.trakt_custom_list_items_truncated),
                                color = AppColors.textSecondary,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared colors for the list and item move and delete buttons. Their disabled state is dimmer
 * (alpha 0.5 with tertiary text) than the 0.6 alpha used by the other buttons in this section.
 */
@Composable
private fun traktListManageButtonColors() = ButtonDefaults.colors(
    containerColor = AppColors.surfaceEmphasis,
    contentColor = AppColors.textPrimary,
    disabledContainerColor = AppColors.surfaceEmphasis.copy(alpha = 0.5f),
    disabledContentColor = AppColors.textTertiary,
)

/**
 * The focused flag supplied by TvOutlinedTextField sets the unfocused border color: brand when the
 * flag is true and outline otherwise. All the other colors are fixed.
 */
@Composable
private fun traktListTextFieldColors(focused: Boolean) = OutlinedTextFieldDefaults.colors(
    focusedTextColor = AppColors.textPrimary,
    unfocusedTextColor = AppColors.textPrimary,
    disabledTextColor = AppColors.textDisabled,
    focusedContainerColor = AppColors.surface,
    unfocusedContainerColor = AppColors.surface,
    disabledContainerColor = AppColors.surface,
    cursorColor = AppColors.brand,
    focusedBorderColor = AppColors.brand,
    unfocusedBorderColor = if (focused) AppColors.brand else AppColors.outline,
    disabledBorderColor = AppColors.outline.copy(alpha = 0.5f),
    focusedLabelColor = AppColors.brand,
    unfocusedLabelColor = AppColors.textSecondary,
    disabledLabelColor = AppColors.textTertiary,
)
