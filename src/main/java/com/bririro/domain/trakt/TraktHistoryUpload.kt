/*
 * Pairs a media identity with a watched-at time, which must be positive or construction throws
 * IllegalArgumentException.
 */
package com.bririro.domain.trakt

data class TraktHistoryUpload(
    val media: TraktMediaIdentity,
    val watchedAtMs: Long
) {
    init {
        require(watchedAtMs > 0L)
    }
}
