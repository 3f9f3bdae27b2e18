package com.bririro.domain.settings

/**
 * Per-title scope of VOD track preferences. Movie and Series stay distinct even when their ids
 * are equal.
 */
sealed interface VodTrackPreferenceScope {
    data class Movie(val providerId: Long, val contentId: Long) : VodTrackPreferenceScope

    data class Series(val providerId: Long, val contentId: Long) : VodTrackPreferenceScope
}
