package com.bririro.domain.trakt

/**
 * Result of one [TraktScrobbler.send] attempt.
 */
enum class TraktScrobbleOutcome {
    /**
     * Each send attempt yields exactly one of these values.
     */
    SENT,
    DISCONNECTED,
    UNMATCHED,
    DUPLICATE,
    FAILED,
}
