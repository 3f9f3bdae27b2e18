/*
 * Draws one SearchTab as a SearchPill in a lazy list, at the given index. The label comes from the
 * tab's titleRes string. A tab is selected when it equals selectedTab, and tapping it reports the
 * tab to onTabSelected.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

internal class TabItemContent(
    private val items: List<SearchTab>,
    private val selectedTab: SearchTab,
    private val onTabSelected: (SearchTab) -> Unit,
    private val selectedStateLabel: String
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        SearchPill(
            text = stringResource(tab.titleRes),
            selected = tab == selectedTab,
            onClick = { onTabSelected(tab) },
            modifier = Modifier.semantics {
                // Selected is set on every tab pill, true or false. Only the chosen pill gets
                // selectedStateLabel as its state description.
                this.selected = tab == selectedTab
                if (tab == selectedTab) {
                    stateDescription = selectedStateLabel
                }
            }
        )
    }
}
