/*
 * Names the five stages recorded as a StalkerObservation's source.
 */
package com.bririro.domain.model

enum class StalkerObservationSource {
    DISCOVERY,
    AUTHENTICATION,
    CATALOG,
    GUIDE,
    PLAYBACK
}
