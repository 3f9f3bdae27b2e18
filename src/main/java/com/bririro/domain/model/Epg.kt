package com.bririro.domain.model

/**
 * An external XMLTV guide source. The refresh fields and the HTTP validators (etag, lastModified)
 * come from the last download.
 */
data class EpgSource(
    val id: Long = 0,
    val name: String,
    val url: String,
    val timezonePolicy: XmltvTimezonePolicy = XmltvTimezonePolicy.REQUIRE_OFFSET,
    val timezoneId: String? = null,
    val lastRefreshAt: Long = 0,
    val lastSuccessAt: Long = 0,
    val lastError: String? = null,
    val etag: String? = null,
    val lastModified: String? = null
)

/**
 * How XMLTV times without a usable offset are read: rejected (REQUIRE_OFFSET), taken as UTC, or
 * taken in the source's own zone (EXPLICIT_ZONE, with EpgSource.timezoneId).
 */
enum class XmltvTimezonePolicy {
    REQUIRE_OFFSET,
    UTC,
    EXPLICIT_ZONE
}

/**
 * An EPG source assigned to a provider; sources with a lower priority value are tried first.
 */
data class ProviderEpgSourceAssignment(
    val providerId: Long,
    val epgSourceId: Long,
    val epgSourceName: String,
    val priority: Int
)

/**
 * How a provider's channels were matched to guide data, by kind of match.
 */
data class EpgResolutionSummary(
    val totalChannels: Int = 0,
    val exactIdMatches: Int = 0,
    val normalizedNameMatches: Int = 0,
    val providerNativeMatches: Int = 0,
    val manualMatches: Int = 0,
    val unresolvedChannels: Int = 0,
    val lowConfidenceChannels: Int = 0,
    val rematchCandidateChannels: Int = 0
)
