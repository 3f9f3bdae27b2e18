package com.bririro.feature.live.presentation.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bririro.domain.model.Category
import com.bririro.domain.model.LiveTvChannelMode
import kotlin.math.abs

data class LiveHomeLayoutMetrics(
    val sidebarWidth: Dp,
    val channelSearchWidth: Dp,
    val channelRowHeight: Dp,
    val channelListSpacing: Dp
)

/**
 * Narrow screens (under 600 dp) that are not televisions get a slimmer sidebar; comfortable rows
 * are taller and further apart, pro rows the most compact.
 */
fun liveHomeLayoutMetrics(screenWidthDp: Int, isTelevision: Boolean, mode: LiveTvChannelMode): LiveHomeLayoutMetrics {
    val compact = !isTelevision && screenWidthDp < 600
    return LiveHomeLayoutMetrics(
        sidebarWidth = if (compact) 180.dp else 260.dp,
        channelSearchWidth = if (compact) 220.dp else 320.dp,
        channelRowHeight = when (mode) {
            LiveTvChannelMode.COMFORTABLE -> 72.dp
            LiveTvChannelMode.STANDARD -> 60.dp
            LiveTvChannelMode.PRO -> 48.dp
        },
        channelListSpacing = if (mode == LiveTvChannelMode.COMFORTABLE) 8.dp else 4.dp
    )
}

/**
 * Adult and user-protected categories are locked at parental levels 1 and 2 until unlocked with
 * the PIN (unlocked ids are kept without sign, as custom groups carry negated ids).
 */
fun isLiveHomeCategoryLocked(category: Category, parentalControlLevel: Int, unlockedCategoryIds: Set<Long>): Boolean =
    (category.isAdult || category.isUserProtected) &&
        parentalControlLevel in 1..2 &&
        abs(category.id) !in unlockedCategoryIds

/**
 * With auto-hide on, the category sidebar folds away once a choice sends focus on to the channels
 * (not while the sidebar keeps focus, as in reorder mode).
 */
fun shouldCollapseLiveCategorySidebar(autoHideCategories: Boolean, movingFocusAway: Boolean, sidebarFocused: Boolean): Boolean =
    autoHideCategories && (movingFocusAway || !sidebarFocused)
