/*
 * Suspends until the list has animated its scroll to the given index.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToFavoriteItem(
    listState: LazyListState,
    index: Int,
) = listState.animateScrollToItem(index)
