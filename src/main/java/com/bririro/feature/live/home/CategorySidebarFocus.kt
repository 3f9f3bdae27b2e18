/*
 * Moves focus into the category sidebar each time it is revealed. The effect runs only when the
 * reveal nonce is non-zero and the sidebar is not hidden. It picks a target category, scrolls it
 * into view and asks `requestCategoryFocus` to focus it, using the Boolean result as success. On
 * failure it retries once, then tries a fallback category.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.bririro.domain.model.Category
import kotlinx.coroutines.delay

@Composable
internal fun FocusCategorySidebar(
    unlockedVisibleCategories: List<Category>,
    visibleCategories: List<Category>,
    categoryListState: LazyListState,
    sidebarRevealNonce: MutableState<Int>,
    isCategorySidebarHidden: MutableState<Boolean>,
    lastFocusedCategoryId: MutableState<Long?>,
    categoryFocusRequesters: Map<Long, FocusRequester>
) {
    LaunchedEffect(sidebarRevealNonce.value, visibleCategories) {
        // A nonce of zero means no reveal has been requested yet; the effect restarts whenever the
        // nonce or the visible list changes.
        if (sidebarRevealNonce.value == 0) return@LaunchedEffect
        if (isCategorySidebarHidden.value) return@LaunchedEffect

        // The target is the last focused category if it is still visible, else the first unlocked
        // one, else the first visible one. For example, if the last id 7 is gone and the unlocked
        // list is empty, it is the first visible id. It is null when both lists are empty.
        val targetCategoryId = lastFocusedCategoryId.value
            ?.takeIf { focusedId -> visibleCategories.any { it.id == focusedId } }
            ?: unlockedVisibleCategories.firstOrNull()?.id
            ?: visibleCategories.firstOrNull()?.id

        // The index is -1 when there is no target or the target is not in the visible list, and
        // then scrolling is skipped.
        val targetIndex = targetCategoryId?.let { targetId ->
            visibleCategories.indexOfFirst { it.id == targetId }
        } ?: -1

        // Scroll the target into view after a short delay before requesting focus.
        if (targetIndex >= 0) {
            delay(80)
            categoryListState.animateScrollToItem(targetIndex)
        }
        var focused = requestCategoryFocus(
            categoryFocusRequesters = categoryFocusRequesters,
            targetCategoryId = targetCategoryId
        )

        if (!focused) {
            // Retry once after a short delay.
            delay(100)
            focused = requestCategoryFocus(
                categoryFocusRequesters = categoryFocusRequesters,
                targetCategoryId = targetCategoryId
            )
        }

        if (!focused) {
            val fallbackCategoryId = unlockedVisibleCategories.firstOrNull()?.id
                ?: visibleCategories.firstOrNull()?.id
            // Skip the fallback when it equals the target that already failed twice; this also
            // skips it when both are null.
            if (fallbackCategoryId != targetCategoryId) {
                val fallbackIndex = fallbackCategoryId?.let { fallbackId ->
                    visibleCategories.indexOfFirst { it.id == fallbackId }
                } ?: -1
                if (fallbackIndex >= 0) {
                    categoryListState.animateScrollToItem(fallbackIndex)
                }
                // The result is ignored, so no attempt follows this one.
                requestCategoryFocus(
                    categoryFocusRequesters = categoryFocusRequesters,
                    targetCategoryId = fallbackCategoryId
                )
            }
        }
    }
}
