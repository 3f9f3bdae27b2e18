/*
 * Orders priority-tagged channel lists by their priority alone, lower first, ignoring the
 * channels.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Channel

private class PriorityComparator : Comparator<Pair<Int, List<Channel>>> {
    override fun compare(o1: Pair<Int, List<Channel>>, o2: Pair<Int, List<Channel>>): Int = o1.first.compareTo(o2.first)
}
