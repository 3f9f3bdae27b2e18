package com.bririro.domain.repository

/**
 * Where an M3U category's entries go when it is reclassified: moved to VOD or series, or kept as
 * live channels.
 */
enum class M3uClassificationTarget {
    VOD,
    SERIES,
    LIVE
}
