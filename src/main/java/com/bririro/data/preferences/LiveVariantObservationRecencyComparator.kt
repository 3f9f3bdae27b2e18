package com.bririro.data.preferences

import com.bririro.domain.model.LiveChannelObservedQuality
import kotlin.comparisons.compareValues

/**
 * Orders live variant entries by lastSuccessfulAt, newest first, because b is passed before a; for
 * example, times 5 and 9 put the 9 entry first.
 */
internal class LiveVariantObservationRecencyComparator : Comparator<Map.Entry<String, LiveChannelObservedQuality>> {
    override fun compare(
        a: Map.Entry<String, LiveChannelObservedQuality>,
        b: Map.Entry<String, LiveChannelObservedQuality>
    ): Int = compareValues(
        b.value.lastSuccessfulAt,
        a.value.lastSuccessfulAt
    )
}
