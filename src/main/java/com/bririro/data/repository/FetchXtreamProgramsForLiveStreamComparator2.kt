/*
 * Orders programs by ascending startTime, for sorting with sortedWith or sortedBy-style calls.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Program

class FetchXtreamProgramsForLiveStreamComparator2 : Comparator<Program> {
    override fun compare(o1: Program, o2: Program): Int {
        val getStartTime: (Program) -> Long = { it.startTime }
        // Equal start times compare as zero, keeping their order under a stable sort.
        return compareValues(getStartTime(o1), getStartTime(o2))
    }
}
