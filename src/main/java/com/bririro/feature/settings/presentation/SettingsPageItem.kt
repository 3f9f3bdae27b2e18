/*
 * Renders one settings page card in a lazy list and wires up its focus and click handling. Each
 * call looks up the page by index. If it is the last visited page, it gets the return focus
 * requester; otherwise, if it is the category's first page, it gets the overview entry requester.
 * In both cases a shared flag is set once the card is laid out. A click records the page as both
 * the last visited and the current page.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

internal class SettingsPageItem(
    private val items: List<SettingsPage>,
    private val category: SettingsCategory,
    private val returnFocus: FocusRequester,
    private val overviewEntryPlacedState: MutableState<Boolean>,
    private val overviewEntryFocus: FocusRequester,
    private val lastPageState: MutableState<SettingsPage?>,
    private val pageState: MutableState<SettingsPage?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ){

        val page = items[index]
        val isLastVisitedPage = page == lastPageState.value
        val isCategoryEntryPage = page == category.pages.first()
        // The last visited page takes precedence, so a page that is both last visited and first in
        // its category gets only returnFocus.
        val focusModifier =
            if (isLastVisitedPage) {
                Modifier
                    .focusRequester(returnFocus)
                    .onGloballyPositioned(remember(overviewEntryPlacedState) { { _: LayoutCoordinates -> overviewEntryPlacedState.value = true } })
            } else if (isCategoryEntryPage) {
                Modifier
                    .focusRequester(overviewEntryFocus)
                    .onGloballyPositioned(remember(overviewEntryPlacedState) { { _: LayoutCoordinates -> overviewEntryPlacedState.value = true } })
            } else {
                Modifier
            }

        SettingsPageCard(
            page = page,
            modifier = focusModifier,
            onClick = remember(lastPageState, page.ordinal, pageState) {
                {
                    lastPageState.value = page
                    pageState.value = page
                }
            }
        )
    }
}
