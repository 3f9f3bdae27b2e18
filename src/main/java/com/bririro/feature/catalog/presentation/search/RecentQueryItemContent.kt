/*
 * Draws one recent search as a SearchPill in a lazy list, picked by its index into items. The pill
 * counts as selected when its text equals query ignoring case, so "Shoes" matches "shoes". Tapping
 * it passes that text to onRecentQuerySelected.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import com.bririro.feature.catalog.R

internal class RecentQueryItemContent(
    private val items: List<String>,
    private val query: String,
    private val onRecentQuerySelected: (String) -> Unit,
    private val selectedStateLabel: String
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val recentQuery = items[index]
        // Spoken label built from the a11y_recent_search string with the query inserted.
        val recentQueryDescription = stringResource(R.string.a11y_recent_search, recentQuery)
        SearchPill(
            text = recentQuery,
            selected = recentQuery.equals(query, ignoreCase = true),
            onClick = { onRecentQuerySelected(recentQuery) },
            modifier = Modifier.semantics {
                contentDescription = recentQueryDescription
                // Selection semantics are set only on the matching pill; the others leave both
                // unset.
                if (recentQuery.equals(query, ignoreCase = true)) {
                    selected = true
                    stateDescription = selectedStateLabel
                }
            }
        )
    }
}
