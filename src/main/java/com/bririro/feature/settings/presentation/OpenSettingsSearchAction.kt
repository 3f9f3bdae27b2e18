/*
 * Turns opening settings search into a no-argument callback that carries the ten pieces of screen
 * state it reads or writes. The fields hold the Compose state objects themselves, not snapshots of
 * their values. So every call gives openSettingsSearch the current state, and whatever it writes
 * shows up directly in the screen's state.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenSettingsSearchAction(
    private val dialogState: SettingsScreenDialogState,
    private val searchOriginCategoryId: MutableIntState,
    private val currentSettingsPage: MutableState<SettingsPage>,
    private val searchOriginPageName: MutableState<String?>,
    private val compactPane: MutableState<SettingsCompactPane>,
    private val searchOriginCompactPane: MutableState<SettingsCompactPane?>,
    private val searchButtonPlaced: MutableState<Boolean>,
    private val returnFocusToSearch: MutableState<Boolean>,
    private val searchReturnResultId: MutableState<String?>,
    private val searchVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The arguments go by position. Three fields are MutableState<Boolean> and two are
        // MutableState<String?>, so swapping any of them would still compile, and this order must
        // stay matched to openSettingsSearch's parameters.
        openSettingsSearch(
            dialogState,
            searchOriginCategoryId,
            currentSettingsPage,
            searchOriginPageName,
            compactPane,
            searchOriginCompactPane,
            searchButtonPlaced,
            returnFocusToSearch,
            searchReturnResultId,
            searchVisible,
        )
    }
}
