/*
 * Renders a button that opens a dialog for managing the user's Trakt custom lists for a catalog
 * item: choosing which item to act on, choosing or creating a list, and adding or removing
 * entries. Local remembered state decides which dialog step is shown, while list data, the
 * running-operation flag and the last failure come as flows from TraktCustomListActionViewModel.
 * Opening the dialog resets the local state and asks the view model to refresh the lists. Picking
 * a list triggers an item refresh for that list. The add, remove and create buttons call back into
 * the view model. While an operation runs, every control is disabled and the dialog cannot be
 * dismissed.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.ButtonColors
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.components.TvOutlinedTextField
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListsFailure
import com.bririro.feature.catalog.R

@Composable
fun TraktCustomListActionButton(
    item: TraktCustomListItem?,
    list: List<TraktCustomListItem> = emptyList()
) {
    // With no item, nothing is rendered: the function returns before it obtains the view model or
    // remembers any state.
    val item = item ?: return
    // The view model supplies the lists, loaded items and failures. This composable only holds the
    // dialog's navigation and form state.
    val viewModel: TraktCustomListActionViewModel = hiltViewModel()
    val state by viewModel.state.collectAsState()
    val operation by viewModel.operation.collectAsState()
    val failure by viewModel.failure.collectAsState()
    // Every remembered value below is keyed on item.identity. Switching to a different item
    // therefore discards the dialog step, the selection and any half-typed list name.
    var visible by remember(item.identity) { mutableStateOf(false) }
    var selectedListId by remember(item.identity) { mutableStateOf<Long?>(null) }
    // The pending item starts as the given item only when there are no extra candidates. For
    // example, with list = [] it is item, and with list = [episode] it is null, so the user must
    // pick one first.
    var pendingItem by remember(item.identity) { mutableStateOf<TraktCustomListItem?>(list.takeIf { candidates -> candidates.isEmpty() }?.let { item }) }
    // When extra candidates exist, the dialog opens on the item picker rather than on the list
    // chooser.
    var startsWithItemPicker by remember(item.identity) { mutableStateOf(list.isNotEmpty()) }
    var selectedPickerType by remember(item.identity) { mutableStateOf<TraktCustomListItemType?>(null) }
    var creatingList by remember(item.identity) { mutableStateOf(false) }
    var newName by remember(item.identity) { mutableStateOf("") }
    var newDescription by remember(item.identity) { mutableStateOf("") }
    // The view model's operation value acts as a busy flag. It disables every button and text
    // field and blocks dismissal, so the user cannot start a second request while one is running.
    val busy = operation

    // Each open restores the same initial values that the remember blocks use. A reopened dialog
    // never resumes a previous step. refreshLists is called every time so that the list names and
    // counts are current.
    TvButton(
        onClick = {
            visible = true
            selectedListId = null
            pendingItem = list.takeIf(List<TraktCustomListItem>::isEmpty)?.let { item }
            startsWithItemPicker = list.isNotEmpty()
            selectedPickerType = null
            creatingList = false
            newName = ""
            newDescription = ""
            viewModel.refreshLists()
        },
        enabled = !busy,
        colors = ButtonDefaults.colors(
            containerColor = AppColors.surfaceEmphasis,
            contentColor = AppColors.textPrimary
        )
    ) { ManageListsLabel() }

    // Outside taps and back presses are ignored while busy. The dialog only closes through this
    // path or the Close button.
    if (visible) Dialog(
        onDismissRequest = { if (!busy) visible = false },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            colors = SurfaceDefaults.colors(containerColor = AppColors.surfaceElevated)
        ) {
            // The content width is kept between 420 and 680 dp and scrolls vertically, since a
            // list can render up to 200 item rows.
            Column(
                Modifier
                    .widthIn(min = 420.dp, max = 680.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The title falls back to the generic heading when no list is selected or the
                // selected id is not found in the current state.
                val selected = selectedListId?.let { state.list(it) }
                val pending = pendingItem
                Text(selected?.name ?: stringResource(R.string.trakt_custom_lists_title), color = AppColors.textPrimary)
                if (pending != null) Text(
                    stringResource(R.string.trakt_custom_lists_for_item, pending.title),
                    color = AppColors.textSecondary
                )
                // The loading text covers three cases: the list refresh, the item fetch for the
                // selected list, and any running operation. More than one may hold at once, but
                // the text appears only once.
                if (state.refreshingLists || selectedListId?.let(state.loadingItems::contains) == true || busy) Text(
                    stringResource(R.string.trakt_custom_lists_loading),
                    color = AppColors.textSecondary
                )
                // The branches are tried in order: the not-connected notice, the item picker, the
                // create form, the list chooser, then the list detail. The not-connected notice is
                // suppressed during a refresh, so it does not flash before the connection state is
                // known.
                if (!state.connected && !state.refreshingLists) Text(
                    stringResource(R.string.trakt_custom_lists_connect_first),
                    color = AppColors.textSecondary
                ) else if (startsWithItemPicker) {
                    // The given item comes first, and distinctBy keeps the first occurrence of
                    // each identity. For example, item A with list [A, B] yields [A, B].
                    val availableItems = (listOf(item) + list).distinctBy { it.identity }
                    if (selectedPickerType == null) {
                        Text(
                            stringResource(R.string.trakt_custom_lists_choose_item),
                            color = AppColors.textSecondary
                        )
                        // There is one button per item type, in first-seen order. The count feeds
                        // the season and episode labels, for example "3" when three seasons are
                        // available.
                        availableItems.map { it.identity.type }.distinct().forEach { type ->
                            val count = availableItems.count { it.identity.type == type }
                            TvButton(
                                onClick = {
                                    if (count == 1) {
                                        pendingItem = availableItems.single { it.identity.type == type }
                                        startsWithItemPicker = false
                                    } else {
                                        // With several candidates of the type, the picker moves to
                                        // a second step that lists them by title.
                                        selectedPickerType = type
                                    }
                                },
                                enabled = !busy,
                                colors = traktNeutralButtonColors()
                            ) {
                                Text(
                                    when (type) {
                                        TraktCustomListItemType.MOVIE -> stringResource(R.string.trakt_custom_lists_movies)
                                        TraktCustomListItemType.SHOW -> stringResource(R.string.trakt_custom_lists_series)
                                        TraktCustomListItemType.SEASON -> stringResource(R.string.trakt_custom_lists_seasons_count, count)
                                        TraktCustomListItemType.EPISODE -> stringResource(R.string.trakt_custom_lists_episodes_count, count)
                                    }
                                )
                            }
                        }
                    } else {
                        // Choosing a specific candidate also clears selectedPickerType. This way,
                        // a later return to the picker starts again at the type step.
                        availableItems.filter { it.identity.type == selectedPickerType }.forEach { choice ->
                            TvButton(
                                onClick = {
                                    pendingItem = choice
                                    startsWithItemPicker = false
                                    selectedPickerType = null
                                },
                                enabled = !busy,
                                colors = traktNeutralButtonColors()
                            ) { Text(choice.title) }
                        }
                        // This only steps back to the type buttons. The pending item is not
                        // changed.
                        TvButton(
                            onClick = { selectedPickerType = null },
                            enabled = !busy,
                            colors = traktNeutralButtonColors()
                        ) { BackToTypesLabel() }
                    }
                } else if (creatingList) {
                    // The form fields write straight into the remembered strings. The create
                    // button below reads them.
                    TvOutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { ListNameLabel() },
                        enabled = !busy,
                        singleLine = true,
                        colors = { focused -> traktCustomListTextFieldColors(focused) }
                    )
                    TvOutlinedTextField(
                        value = newDescription,
                        onValueChange = { newDescription = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { ListDescriptionLabel() },
                        enabled = !busy,
                        minLines = 2,
                        maxLines = 3,
                        colors = { focused -> traktCustomListTextFieldColors(focused) }
                    )
                    // This note is shown under the fields on every render of the create form.
                    Text(
                        stringResource(R.string.trakt_custom_lists_private_note),
                        color = AppColors.textSecondary
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Cancelling leaves the typed name and description in place, so reopening
                        // the form within the same dialog session shows them again.
                        TvButton(
                            onClick = { creatingList = false },
                            enabled = !busy,
                            colors = traktNeutralButtonColors()
                        ) { CancelLabel() }
                        // The name is trimmed before it is sent, but the description is sent as
                        // typed. The lambda passed to createList resets the form and returns to
                        // the list chooser, and the view model decides when to invoke it.
                        TvButton(
                            onClick = {
                                viewModel.createList(newName.trim(), newDescription) {
                                    creatingList = false
                                    newName = ""
                                    newDescription = ""
                                }
                            },
                            enabled = !busy && newName.isNotBlank(),
                            colors = ButtonDefaults.colors(
                                containerColor = AppColors.brand,
                                contentColor = AppColors.onPrimary,
                                disabledContainerColor = AppColors.surfaceEmphasis,
                                disabledContentColor = AppColors.textSecondary
                            )
                        ) { CreateListLabel() }
                    }
                } else if (pending != null && selectedListId == null) {
                    // The empty message waits for listsLoaded. A list that is still loading does
                    // not show "no lists" before the first response arrives.
                    if (state.listsLoaded && state.lists.isEmpty()) Text(
                        stringResource(R.string.trakt_custom_lists_empty),
                        color = AppColors.textSecondary
                    )
                    // Choosing a list records its id and fetches its items. The detail branch
                    // shows only the loading text until itemsLoaded is true for that id.
                    state.lists.forEach { candidate ->
                        TvButton(
                            onClick = {
                                selectedListId = candidate.id
                                viewModel.refreshItems(candidate.id)
                            },
                            enabled = !busy,
                            colors = ButtonDefaults.colors(
                                containerColor = AppColors.surfaceEmphasis,
                                contentColor = AppColors.textPrimary
                            )
                        ) {
                            Text(
                                stringResource(
                                    R.string.trakt_custom_list_open,
                                    candidate.name,
                                    candidate.itemCount
                                )
                            )
                        }
                    }
                    // Creating a list is offered from the chooser even when lists exist. It
                    // switches to the form branch without touching the pending item.
                    TvButton(
                        onClick = { creatingList = true },
                        enabled = !busy,
                        colors = ButtonDefaults.colors(
                            containerColor = AppColors.brand,
                            contentColor = AppColors.onPrimary,
                            disabledContainerColor = AppColors.surfaceEmphasis,
                            disabledContentColor = AppColors.textSecondary
                        )
                    ) { NewListLabel() }
                } else if (pending != null && selected != null) {
                    // contains is only computed once the list's items are loaded. Before that it
                    // stays false, and the toggle and rows stay hidden, so the add or remove
                    // choice is never based on missing data.
                    val itemsLoaded = state.itemsLoaded(selected.id)
                    val contains = itemsLoaded && state.contains(selected.id, pending.identity)
                    if (itemsLoaded) {
                        Text(
                            stringResource(
                                if (contains) R.string.trakt_custom_list_contains_item else R.string.trakt_custom_list_does_not_contain_item,
                                pending.title
                            ),
                            color = AppColors.textSecondary
                        )
                        // The toggle passes the opposite of the current membership. For example,
                        // contains = true sends false, which removes the item. The button is
                        // disabled only for this list and item pair while that pair is in
                        // updatingItems.
                        TvButton(
                            onClick = { viewModel.setItem(selected.id, pending, !contains) },
                            enabled = !busy && (selected.id to pending.identity) !in state.updatingItems,
                            colors = ButtonDefaults.colors(
                                containerColor = AppColors.brand,
                                contentColor = AppColors.onPrimary
                            )
                        ) { Text(stringResource(if (contains) R.string.trakt_custom_list_remove_item else R.string.trakt_custom_list_add_item)) }
                        // At most 200 rows are rendered. The pending item is left out of them
                        // because the toggle above already covers it. For example, 250 entries
                        // give 200 rows, or 199 if the pending item is among the first 200, plus
                        // the truncation note.
                        val currentItems = state.itemsByList[selected.id].orEmpty()
                        currentItems.take(200).forEach { currentItem ->
                            if (currentItem.identity != pending.identity) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The title is followed by the year when present, joined with a
                                // middle dot. A missing year leaves the bare title.
                                Text(
                                    listOfNotNull(currentItem.title, currentItem.year?.toString()).joinToString(" · "),
                                    modifier = Modifier.weight(1f),
                                    color = AppColors.textPrimary
                                )
                                // Removing another entry always passes false, and it is gated only
                                // by the global busy flag, not by updatingItems.
                                TvButton(
                                    onClick = { viewModel.setItem(selected.id, currentItem, false) },
                                    enabled = !busy,
                                    colors = traktNeutralButtonColors()
                                ) { RemoveItemLabel() }
                            }
                        }
                        // The note depends on the full item count, not on the number of rows
                        // drawn. It appears whenever the list holds more than 200 entries.
                        if (currentItems.size > 200) Text(
                            stringResource(R.string.trakt_custom_list_items_truncated),
                            color = AppColors.textSecondary
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Returning to the chooser keeps the pending item, so the same item can be
                        // checked against another list.
                        TvButton(
                            onClick = { selectedListId = null },
                            enabled = !busy,
                            colors = traktNeutralButtonColors()
                        ) { BackToListsLabel() }
                        // This button only appears when extra candidates were supplied. It clears
                        // both the list and the pending item and reopens the picker, whose type
                        // step shows because selectedPickerType is already null here.
                        if (list.isNotEmpty()) TvButton(
                            onClick = {
                                selectedListId = null
                                pendingItem = null
                                startsWithItemPicker = true
                            },
                            enabled = !busy,
                            colors = traktNeutralButtonColors()
                        ) { SelectOtherListLabel() }
                    }
                }
                // The last failure from the view model is shown under whichever step is active.
                // Any failure not matched below falls back to the generic failure text.
                failure?.let { failure ->
                    Text(
                        stringResource(
                            when (failure) {
                                TraktCustomListsFailure.DISCONNECTED -> R.string.trakt_custom_lists_connect_first
                                TraktCustomListsFailure.INCOGNITO -> R.string.trakt_custom_lists_incognito
                                TraktCustomListsFailure.READ_LIMIT -> R.string.trakt_custom_lists_too_large
                                else -> R.string.trakt_custom_lists_failed
                            }
                        ),
                        color = AppColors.warning
                    )
                }
                // Closing only hides the dialog. The next open resets the state through the main
                // button's onClick.
                TvButton(
                    onClick = { visible = false },
                    enabled = !busy,
                    colors = traktNeutralButtonColors()
                ) { CloseLabel() }
            }
        }
    }
}

/**
 * Outlined field colors for the list name and description inputs; the unfocused border
 * takes the brand color while the field is focused.
 */
@Composable
private fun traktCustomListTextFieldColors(focused: Boolean): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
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
        disabledLabelColor = AppColors.textTertiary
    )

/** Neutral button colors with explicit disabled colors for the dialog's navigation actions. */
@Composable
private fun traktNeutralButtonColors(): ButtonColors = ButtonDefaults.colors(
    containerColor = AppColors.surfaceEmphasis,
    contentColor = AppColors.textPrimary,
    disabledContainerColor = AppColors.surfaceEmphasis.copy(alpha = 0.6f),
    disabledContentColor = AppColors.textSecondary
)
