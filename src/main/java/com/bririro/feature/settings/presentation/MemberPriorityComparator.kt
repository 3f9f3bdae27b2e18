/*
 * Orders profile members by ascending priority; each argument is cast, so a non-member value
 * throws ClassCastException.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.CombinedM3uProfileMember

private class MemberPriorityComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        return compareValues((left as CombinedM3uProfileMember).priority, (right as CombinedM3uProfileMember).priority)
    }
}
