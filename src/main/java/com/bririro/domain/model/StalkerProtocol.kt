package com.bririro.domain.model

/**
 * Which Stalker protocol variant to speak; AUTO lets the portal handshake decide.
 */
enum class StalkerProtocolPreference {
    AUTO
}

/**
 * The protocol family a portal was found to use.
 */
enum class StalkerProtocolFamily {
    CLASSIC_MAG
}

/**
 * How requests reach the portal; AUTO_STRICT picks the transport itself but refuses downgrades
 * the user did not approve.
 */
enum class StalkerTransportMode {
    AUTO_STRICT
}

/**
 * Whether the chosen compatibility profile was confirmed against the portal.
 */
enum class StalkerProfileVerification {
    UNVERIFIED,
    VERIFIED
}

/**
 * How session cookies are sent to the portal.
 */
enum class StalkerCookieMode {
    AUTO
}

/**
 * The kind of portal software a provider runs, as far as playback needs to know.
 */
enum class StalkerPortalProfile {
    GENERIC
}

/**
 * Requests for playback go ahead of catalog and guide work on the same portal.
 */
enum class StalkerRequestPriority {
    PLAYBACK,
    BACKGROUND
}

object StalkerCompatibilityRegistry {
    /**
     * Maps the MAG preset saved by older versions to a compatibility profile id, by the model
     * number or style it names ("MAG254", "legacy", …). A missing or unknown preset gives AUTO.
     */
    fun idForLegacyPreset(preset: String?): String {
        val normalized = preset?.trim()?.lowercase().orEmpty()
        return when {
            normalized.isEmpty() -> StalkerCompatibilityProfileIds.AUTO
            "322" in normalized || "modern" in normalized -> StalkerCompatibilityProfileIds.CLASSIC_MAG322_MODERN
            "254" in normalized || "strict" in normalized -> StalkerCompatibilityProfileIds.CLASSIC_MAG254_STRICT
            "legacy" in normalized -> StalkerCompatibilityProfileIds.CLASSIC_MAG250_LEGACY
            "250" in normalized || "generic" in normalized -> StalkerCompatibilityProfileIds.CLASSIC_MAG250_GENERIC
            else -> StalkerCompatibilityProfileIds.AUTO
        }
    }
}
