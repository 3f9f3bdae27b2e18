/*
 * Draws the shortcut at a given index as a DashboardShortcutCard, and its signature matches a
 * lazy-list item that receives a LazyItemScope and an index.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ShortcutItemContent(
    private val items: List<DashboardLiveShortcut>,
    private val onShortcutClick: (DashboardLiveShortcut) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the list access throws.
        val shortcut = items[index]
        DashboardShortcutCard(
            shortcut = shortcut,
            onClick = remember(onShortcutClick, shortcut) {
                ShortcutClickAction(
                    onShortcutClick = onShortcutClick,
                    shortcut = shortcut,
                )
            },
        )
    }
}
