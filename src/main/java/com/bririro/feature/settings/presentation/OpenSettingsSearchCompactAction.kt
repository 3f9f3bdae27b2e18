/*
 * Holds the same ten state holders as OpenSettingsSearchAction and passes them to
 * openSettingsSearch in the same order. Given the same captured state, both callbacks therefore do
 * exactly the same thing.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenSettingsSearchCompactAction(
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
        // This is a positional call. The MutableState<Boolean> fields (button placed, return
        // focus, visible) and the MutableState<String?> fields (origin page name, return result
        // id) can trade places without a compile error, so keep this order in step with
        // openSettingsSearch.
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
