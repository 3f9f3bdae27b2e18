/*
 * Orders programs by ascending startTime.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Program

class FetchProgramsForLiveStreamComparator2 : Comparator<Program> {
    override fun compare(o1: Program, o2: Program): Int {
        val getStartTime: (Program) -> Long = { it.startTime }
        // Equal start times compare as zero, so a stable sort keeps their original order.
        return compareValues(getStartTime(o1), getStartTime(o2))
    }
}
