/*
 * Renders one settings search result row in a lazy list, finding the entry by index in items. The
 * row's secondary text joins the category title, the optional page title and the optional disabled
 * explanation with " · ". Only the row whose id equals returnResultId gets the focus requester,
 * and it sets resultPlaced to true once it is laid out, so code that shares that state can see
 * when the row exists.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource

internal class SettingsSearchItemContent(
    private val items: List<ResolvedSettingsCatalogEntry>,
    private val onResultSelected: (ResolvedSettingsCatalogEntry) -> Unit,
    private val returnResultId: String?,
    private val resultFocusRequester: FocusRequester,
    private val resultPlaced: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val entry = items[index]
        ClickableSettingsRow(
            label = entry.label,
            value = buildString {
                append(stringResource(entry.category.title))
                entry.page?.let {
                    append(" · ")
                    append(stringResource(it.title))
                }
                entry.disabledExplanation?.let {
                    append(" · ")
                    append(it)
                }
            },
            enabled = entry.enabled,
            onClick = { onResultSelected(entry) },
            modifier = if (entry.id == returnResultId) {
                Modifier
                    .focusRequester(resultFocusRequester)
                    .onGloballyPositioned {
                        resultPlaced.value = true
                    }
            } else {
                Modifier
            },
        )
    }
}
