/*
 * Couples a media identity with a playback action and a validated progress value.
 */
package com.bririro.domain.trakt

data class TraktScrobbleEvent(
    val media: TraktMediaIdentity,
    val action: TraktScrobbleAction,
    val progress: Double
) {
    init {
        // Throws IllegalArgumentException for NaN, infinities, or values outside 0 to 100
        // inclusive.
        require(progress.isFinite() && progress in 0.0..100.0)
    }
}
