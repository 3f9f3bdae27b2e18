/*
 * Packs a grouping mode and a flag into a pair, mode first, which is the order
 * emitDecorativeCategoryCounts reads.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LiveChannelGroupingMode

private fun modeFlagPair(
    groupingMode: LiveChannelGroupingMode,
    reuseOptimizedDecorativeAuxiliary: Boolean
): Pair<LiveChannelGroupingMode, Boolean> = groupingMode to reuseOptimizedDecorativeAuxiliary
