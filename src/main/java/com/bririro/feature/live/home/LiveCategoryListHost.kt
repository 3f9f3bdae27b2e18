/*
 * Shows categories in a full-width lazy column and gives each row a FocusRequester held in the
 * caller's map by category id, so a row gets the same requester on every recomposition.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.bririro.domain.model.Category

@Composable
internal fun LiveCategoryListHost(
    categories: List<Category>,
    categoryFocusRequesters: MutableMap<Long, FocusRequester>,
    itemContent: @Composable (Category, FocusRequester) -> Unit,
    state: LazyListState,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = state,
        contentPadding = PaddingValues(bottom = 16.dp)
    ) {
        // Ids must be unique, since lazy list keys may not repeat; getOrPut adds a requester only
        // for unseen ids and never removes entries for dropped categories.
        items(
            categories,
            key = { it.id },
            contentType = { "live_category" }
        ) { category ->
            val requester = categoryFocusRequesters.getOrPut(category.id) { FocusRequester() }
            itemContent(category, requester)
        }
    }
}
