package com.bririro.feature.settings.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Returns the same section state while the same dialog state is passed in, and builds a new one
 * when a different instance arrives.
 */
@Composable
internal fun rememberSettingsProviderSectionState(
    dialogState: SettingsScreenDialogState
): SettingsProviderSectionState = remember(dialogState) {
    SettingsProviderSectionState(dialogState)
}

/**
 * Every flag starts false, every nullable value null and the counter 0, so nothing is pending when
 * the screen first opens. Values held with rememberSaveable come back after activity recreation.
 */
@Composable
internal fun rememberSettingsScreenDialogState(): SettingsScreenDialogState {
    // Arguments are positional and most share a type, so swapping two of them still compiles.
    // Their order must match the constructor's parameter order.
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
            // Starts with TV, MOVIES and EPG selected. After recreation the saved set is restored
            // in place of this default, so it must stay a value rememberSaveable can store.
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
