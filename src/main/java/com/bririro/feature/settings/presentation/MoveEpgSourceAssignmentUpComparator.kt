/*
 * Compares two EPG source assignments by priority alone, placing the lower priority value earlier.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.ProviderEpgSourceAssignment

internal class MoveEpgSourceAssignmentUpComparator : Comparator<ProviderEpgSourceAssignment> {
    override fun compare(a: ProviderEpgSourceAssignment, b: ProviderEpgSourceAssignment): Int =
        compareValues(a.priority, b.priority)
}
