/*
 * Orders movies alphabetically by name, ignoring case by comparing lowercased names.
 */
package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class MovieNameComparator : Comparator<Movie> {
    override fun compare(o1: Movie, o2: Movie): Int = compareValues(o1.name.lowercase(), o2.name.lowercase())
}
