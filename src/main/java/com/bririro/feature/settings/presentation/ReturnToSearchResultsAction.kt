/*
 * Callback that passes the requested-destination and search-visibility state holders to
 * returnToSearchResults. Because it passes the holders rather than their values, any changes made
 * there reach the screen.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.MutableState

internal class ReturnToSearchResultsAction(
    private val requestedDestination: MutableState<SettingsSearchTarget?>,
    private val searchVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        returnToSearchResults(requestedDestination, searchVisible)
    }
}
