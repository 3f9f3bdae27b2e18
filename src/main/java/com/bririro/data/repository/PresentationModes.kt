/*
 * Bundles four presentation enums into one array whose positions carry the meaning: numbering at
 * 0, grouping at 1, label at 2 and preference at 3.
 */
package com.bririro.data.repository

import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.GroupedChannelLabelMode
import com.bririro.domain.model.LiveChannelGroupingMode
import com.bririro.domain.model.LiveVariantPreferenceMode

/**
 * The element types are lost, so readers cast each slot back by its position.
 */
internal typealias PresentationModes = Array<Enum<*>>

internal fun presentationModes(
    numberingMode: ChannelNumberingMode,
    groupingMode: LiveChannelGroupingMode,
    labelMode: GroupedChannelLabelMode,
    preferenceMode: LiveVariantPreferenceMode
): PresentationModes = arrayOf(numberingMode, groupingMode, labelMode, preferenceMode)
