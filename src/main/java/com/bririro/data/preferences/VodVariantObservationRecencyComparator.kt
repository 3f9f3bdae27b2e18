package com.bririro.data.preferences

import com.bririro.domain.model.VodVariantObservation
import kotlin.comparisons.compareValues

/**
 * Orders VOD variant entries newest first by their latest activity, the larger of the two times;
 * for example, success 3 and failure 8 rank as 8, ahead of an entry at 5.
 */
internal class VodVariantObservationRecencyComparator : Comparator<Map.Entry<String, VodVariantObservation>> {
    override fun compare(
        a: Map.Entry<String, VodVariantObservation>,
        b: Map.Entry<String, VodVariantObservation>
    ): Int = compareValues(
        maxOf(b.value.lastSuccessfulAt, b.value.lastFailedAt),
        maxOf(a.value.lastSuccessfulAt, a.value.lastFailedAt)
    )
}
