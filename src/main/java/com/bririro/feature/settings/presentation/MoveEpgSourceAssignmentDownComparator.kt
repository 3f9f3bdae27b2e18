/*
 * Orders EPG source assignments by ascending priority, so the smaller priority value sorts first.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.ProviderEpgSourceAssignment

internal class MoveEpgSourceAssignmentDownComparator : Comparator<ProviderEpgSourceAssignment> {
    override fun compare(a: ProviderEpgSourceAssignment, b: ProviderEpgSourceAssignment): Int =
        compareValues(a.priority, b.priority)
}
