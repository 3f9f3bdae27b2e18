/*
 * Keeps the settings screen's dialog flags and pending selections as 65 Compose state holders,
 * created in one fixed order, and exposes some of them as typed properties that find their holder
 * by position. rememberSettingsScreenDialogState builds the holders, and most of them are saved
 * with instance state. SettingsScreenDialogState reads and writes the holders through delegated
 * properties. SettingsProviderSectionState forwards a provider-related subset to the same holders,
 * so a write through either object reaches the same state.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

/**
 * The wrapper is rebuilt only when a different dialogState instance is passed. It holds no state
 * of its own, so a rebuilt wrapper still forwards to the same holders.
 */
@Composable
internal fun rememberSettingsProviderSectionState(
    dialogState: SettingsScreenDialogState
): SettingsProviderSectionState = remember(dialogState) {
    SettingsProviderSectionState(dialogState)
}

@Composable
internal fun rememberSettingsScreenDialogState(): SettingsScreenDialogState {
    // The order of the arguments is what the indices rely on, because each property in
    // SettingsScreenDialogState names its holder by position. Inserting a holder shifts every
    // later index: for example, one more flag before the first null would move
    // pendingSyncProviderId's index 47 onto a Boolean.
    return SettingsScreenDialogState(
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable {
            // The default custom sync covers TV, MOVIES and EPG, so SERIES starts unselected.
            mutableStateOf(
                setOf(ProviderSyncSelection.TV, ProviderSyncSelection.MOVIES, ProviderSyncSelection.EPG)
            )
        },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(false) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(0) },
        rememberSaveable { mutableStateOf(null) },
        // Kept only across recompositions, not saved with instance state.
        remember { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(null) },
        rememberSaveable { mutableStateOf(null) }
    )
}

/** What a provider's custom sync fetches. */
enum class ProviderSyncSelection { TV, MOVIES, SERIES, EPG }

/**
 * The settings screen's dialogs and pending actions, one state holder each, in the order
 * rememberSettingsScreenDialogState creates them: 47 flags, two nullable values, the custom sync
 * selection, 7 flags, three nullable values, a counter and three more nullable values.
 */
internal class SettingsScreenDialogState(private vararg val holders: MutableState<*>) {
    /**
     * The cast is unchecked, so the type argument must match the value stored at that index. A
     * mismatch does not fail here; it shows up as a ClassCastException only when the property's
     * value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> holder(index: Int) = holders[index] as MutableState<T>

    /**
     * Each property reads and writes its holder through MutableState's delegate operators. A write
     * therefore recomposes readers just as writing the holder directly would.
     */
    var showRecordingBrowserDialog: Boolean by holder<Boolean>(0)
    var showTopNavigationDialog: Boolean by holder<Boolean>(1)
    var showProviderSyncDialog: Boolean by holder<Boolean>(2)
    var showCreateCombinedDialog: Boolean by holder<Boolean>(3)
    var showRenameCombinedDialog: Boolean by holder<Boolean>(4)
    var showAddCombinedMemberDialog: Boolean by holder<Boolean>(5)
    /**
     * Indices 47 and 48 are the two nullable holders that come right after the 47 flags at 0 to
     * 46. Index 49 is the selection set.
     */
    var pendingSyncProviderId: Long? by holder<Long?>(47)
    var pendingDeleteProviderId: Long? by holder<Long?>(48)
    var customSyncSelections: Set<ProviderSyncSelection> by holder<Set<ProviderSyncSelection>>(49)
    /**
     * Index 57 is the first nullable holder after the seven flags at 50 to 56.
     */
    var selectedCombinedProfileId: Long? by holder<Long?>(57)
    /**
     * Index 60 is the only holder that starts at 0.
     */
    var searchRequestCount: Int by holder<Int>(60)
}

/** The provider section's part of the dialog state. */
internal class SettingsProviderSectionState(private val dialogState: SettingsScreenDialogState) {
    /**
     * Each property delegates to the matching dialogState property reference. Reads and writes go
     * straight to the shared holders, and no copy is kept here.
     */
    var showProviderSyncDialog by dialogState::showProviderSyncDialog
    var pendingSyncProviderId by dialogState::pendingSyncProviderId
    var customSyncSelections by dialogState::customSyncSelections
    var pendingDeleteProviderId by dialogState::pendingDeleteProviderId
    var selectedCombinedProfileId by dialogState::selectedCombinedProfileId
    var showCreateCombinedDialog by dialogState::showCreateCombinedDialog
    var showRenameCombinedDialog by dialogState::showRenameCombinedDialog
    var showAddCombinedMemberDialog by dialogState::showAddCombinedMemberDialog
}
