/*
 * Rebuilds typed presentation settings from a modes array by casting slots 0 to 3 back to their
 * enum types, in the order presentationModes writes them, and passes both variant maps through
 * unchanged.
 */
package com.bririro.data.repository

import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.GroupedChannelLabelMode
import com.bririro.domain.model.LiveChannelGroupingMode
import com.bririro.domain.model.LiveChannelObservedQuality
import com.bririro.domain.model.LiveVariantPreferenceMode

internal suspend fun buildPresentationSettings(
    modes: PresentationModes,
    mergedApprovedVariantsByProvider: Map<String, Long>,
    approvedRecommendedVariantIds: Map<Long, LiveChannelObservedQuality>
): ChannelRepositoryImpl.ChannelPresentationSettings {
    // Each slot must hold the matching enum, because an array in any other order throws
    // ClassCastException at the cast.
    return ChannelRepositoryImpl.ChannelPresentationSettings(
        numberingMode = modes[0] as ChannelNumberingMode,
        groupingMode = modes[1] as LiveChannelGroupingMode,
        labelMode = modes[2] as GroupedChannelLabelMode,
        preferenceMode = modes[3] as LiveVariantPreferenceMode,
        approvedVariantsByProvider = mergedApprovedVariantsByProvider,
        approvedRecommendedVariantIds = approvedRecommendedVariantIds
    )
}
