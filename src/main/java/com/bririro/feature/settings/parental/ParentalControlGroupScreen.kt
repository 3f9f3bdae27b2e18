/*
 * Shows one provider's categories in two modes over one view model: in Protection the switches
 * edit pending lock changes that are written only after a PIN prompt, and in Visibility they hide
 * or show categories at once. The screen asks the view model to load the provider, then renders
 * its items and hasPin. It keeps the mode, the purpose of the next PIN, the dialog flag and the
 * dialog's error as remembered local state. The save chip opens PinDialog, and the entered PIN
 * goes to handlePinAction in a coroutine together with those state holders.
 */
package com.bririro.feature.settings.parental

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.secondary
import com.bririro.domain.model.ContentType
import com.bririro.feature.settings.R
import com.bririro.feature.settings.presentation.CompactSettingsActionChip
import com.bririro.feature.settings.presentation.SettingsDesignTokens
import com.bririro.feature.settings.presentation.SettingsLocalHeader
import com.bririro.feature.settings.presentation.SettingsRow
import com.bririro.feature.settings.presentation.SwitchSettingsRow
import kotlinx.coroutines.launch

/**
 * The provider's category controls: lock categories behind the parental PIN or hide them. Saving
 * locks asks for a new PIN when none is set, else for the current one.
 */
@Composable
fun ParentalControlGroupScreen(
    providerId: Long,
    onBack: () -> Unit,
    viewModel: ParentalControlGroupViewModel = hiltViewModel()
) {
    // Runs again only when providerId changes; load itself also returns early for the id already
    // loaded, so pending lock edits survive a repeat.
    LaunchedEffect(providerId) { viewModel.load(providerId) }
    val controlItems by viewModel.items.collectAsStateWithLifecycle()
    val hasPin by viewModel.hasPin.collectAsStateWithLifecycle()
    // Plain remember, so every time the screen enters composition it starts in Protection mode.
    val currentMode = remember { mutableStateOf(CategoryControlsMode.PROTECTION) }
    // Null while no PIN dialog is up; the save chip sets it just before opening the dialog.
    val pinAction = remember { mutableStateOf<CategoryPinAction?>(null) }
    val showPinDialog = remember { mutableStateOf(false) }
    val pinError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource is composable and can't be called from
    // the coroutine launched on PIN entry.
    val incorrectPinMessage = stringResource(R.string.home_incorrect_pin)
    // True when any row's pending lock differs from its stored value; hide toggles never set it,
    // because they are written at once.
    val changed = controlItems.any { it.isChanged }

    Column(verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
        SettingsLocalHeader(
            title = stringResource(R.string.settings_provider_category_controls_action),
            description = stringResource(
                if (currentMode.value == CategoryControlsMode.PROTECTION) {
                    // The no-PIN wording appears when no parental PIN exists yet, since saving
                    // will then ask for a new PIN first.
                    if (hasPin) R.string.settings_category_protection_summary_body else R.string.settings_category_protection_summary_body_no_pin
                } else {
                    R.string.settings_category_visibility_summary_body
                }
            ),
            backLabel = stringResource(R.string.parental_group_back),
            onBack = onBack
        )
        // The two mode chips only switch the local mode; neither touches the view model.
        Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
            CompactSettingsActionChip(
                label = stringResource(R.string.settings_category_mode_protection),
                color = primary,
                onClick = { currentMode.value = CategoryControlsMode.PROTECTION }
            )
            CompactSettingsActionChip(
                label = stringResource(R.string.settings_category_mode_visibility),
                color = primary,
                onClick = { currentMode.value = CategoryControlsMode.VISIBILITY }
            )
            // Save and reset exist only in Protection mode, because visibility changes have
            // nothing pending.
            if (currentMode.value == CategoryControlsMode.PROTECTION) {
                // Disabled with its idle label until something changed; a click picks SET_NEW when
                // no PIN exists and VERIFY_EXISTING otherwise, clears any earlier error and opens
                // the dialog.
                CompactSettingsActionChip(
                    label = stringResource(if (changed) R.string.settings_category_protection_save else R.string.settings_category_protection_save_idle),
                    color = primary,
                    enabled = changed,
                    onClick = {
                        pinAction.value = if (hasPin) CategoryPinAction.VERIFY_EXISTING else CategoryPinAction.SET_NEW
                        pinError.value = null
                        showPinDialog.value = true
                    }
                )
                // Drops all pending lock edits through the view model's reset; disabled when
                // nothing changed.
                CompactSettingsActionChip(
                    label = stringResource(R.string.settings_category_protection_reset),
                    color = secondary,
                    enabled = changed,
                    onClick = ResetProtectionChangesAction(viewModel)
                )
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space4)
        ) {
            // An empty list shows one placeholder row, and the items call below then adds none.
            if (controlItems.isEmpty()) {
                item { SettingsRow(label = stringResource(R.string.settings_category_controls_empty), value = "") }
            }
            // The key joins type and id, e.g. "LIVE_12", because the view model tells categories
            // apart by that pair and an id alone may repeat across types.
            items(
                count = controlItems.size,
                key = { index -> "${controlItems[index].category.type}_${controlItems[index].category.id}" }
            ) { index ->
                ParentalControlGroupItem(this, index, controlItems, viewModel, currentMode)
            }
        }
    }

    // Dismissing clears the PIN purpose and error; a PIN entry launches in the screen's scope so
    // the suspending check runs off composition, and the title switches to the new-PIN wording for
    // SET_NEW.
    if (showPinDialog.value) {
        PinDialog(
            onDismissRequest = {
                showPinDialog.value = false
                pinAction.value = null
                pinError.value = null
            },
            onPinEntered = { pin ->
                scope.launch { handlePinAction(viewModel, pin, incorrectPinMessage, pinAction, showPinDialog, pinError) }
            },
            title = stringResource(if (pinAction.value == CategoryPinAction.SET_NEW) R.string.settings_enter_new_pin else R.string.settings_enter_pin),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError.value
        )
    }
}

/**
 * One Protection-mode row: the status text plus the type label, with the switch showing the
 * pending lock.
 */
@Composable
internal fun CategoryProtectionCard(item: CategoryControlItem, onToggle: () -> Unit) {
    SwitchSettingsRow(
        label = item.category.name,
        value = stringResource(
            when {
                // Checked first, so an adult category without a user lock reads as auto-locked
                // rather than unlocked, while its switch still shows off.
                item.category.isAdult && !item.isProtected -> R.string.settings_category_status_auto_locked
                // Any other category shows locked or unlocked from its pending state.
                item.isProtected -> R.string.settings_category_status_locked
                else -> R.string.settings_category_status_unlocked
            }
        ) + " · " + stringResource(typeLabel(item.category.type)),
        checked = item.isProtected,
        onCheckedChange = { onToggle() }
    )
}

/**
 * One Visibility-mode row: the switch is checked while the category is visible, so switching it
 * off hides the category.
 */
@Composable
internal fun CategoryVisibilityCard(item: CategoryControlItem, onToggle: () -> Unit) {
    // A visible category reuses the unlocked status string.
    SwitchSettingsRow(
        label = item.category.name,
        value = stringResource(if (item.isHidden) R.string.settings_category_status_hidden else R.string.settings_category_status_unlocked) +
            " · " + stringResource(typeLabel(item.category.type)),
        checked = !item.isHidden,
        onCheckedChange = { onToggle() }
    )
}

/**
 * Maps each content type to one of three sort labels.
 */
private fun typeLabel(type: ContentType): Int = when (type) {
    // MOVIE and VOD share the movies label.
    ContentType.MOVIE, ContentType.VOD -> R.string.settings_category_sort_movies
    // SERIES and SERIES_EPISODE share the series label.
    ContentType.SERIES, ContentType.SERIES_EPISODE -> R.string.settings_category_sort_series
    // LIVE uses the live label.
    ContentType.LIVE -> R.string.settings_category_sort_live
}
