package com.bririro.domain.model

/**
 * Stored by name, so renaming a constant orphans saved rows.
 */
enum class ProviderType {
    XTREAM_CODES,
    M3U,
    STALKER_PORTAL,
    JELLYFIN
}

/**
 * Health after the last sync: PARTIAL means some sections failed or the provider needs attention
 * before it can be used, ERROR that the sync failed.
 */
enum class ProviderStatus {
    ACTIVE,
    PARTIAL,
    ERROR
}

/**
 * How a provider's VOD is arranged: separate movie and series catalogs (SPLIT), one catalog holding
 * both (UNIFIED_VOD), or not yet detected (UNKNOWN).
 */
enum class CatalogLayout {
    SPLIT,
    UNIFIED_VOD,
    UNKNOWN
}

/**
 * A provider row with its credentials and the Stalker portal state, the shape backups store.
 * Strings the provider type does not use are empty rather than null.
 */
data class LegacyProvider(
    val id: Long = 0,
    val name: String = "",
    val type: ProviderType,
    val serverUrl: String,
    val username: String = "",
    val password: String = "",
    val stalkerMacAddress: String = "",
    val isActive: Boolean = false,
    val status: ProviderStatus = ProviderStatus.ACTIVE,
    val createdAt: Long = 0,
    val catalogLayout: CatalogLayout = CatalogLayout.UNKNOWN,
    val catalogLayoutDetectionVersion: Int = 0,
    val stalkerMagPreset: String? = null,
    val stalkerCatalogMode: StalkerCatalogMode = StalkerCatalogMode.ON_DEMAND,
    val stalkerProtocolPreference: StalkerProtocolPreference = StalkerProtocolPreference.AUTO,
    val stalkerTransportMode: StalkerTransportMode = StalkerTransportMode.AUTO_STRICT,
    val stalkerRequestedProfileId: String = StalkerCompatibilityProfileIds.AUTO,
    val stalkerLearnedProfileId: String = StalkerCompatibilityProfileIds.AUTO,
    val stalkerProfileRevision: Int = 1,
    val stalkerProfileVerification: StalkerProfileVerification = StalkerProfileVerification.UNVERIFIED,
    val stalkerProtocolFamily: StalkerProtocolFamily = StalkerProtocolFamily.CLASSIC_MAG,
    val stalkerBootstrapRecipe: StalkerBootstrapRecipe = StalkerBootstrapRecipe.GENERIC_SAFE,
    val stalkerLastCapabilitySummary: String? = null,
    val stalkerLastEffectiveTimeZoneId: String = "",
    val stalkerFallbackTimeZoneId: String = "",
    val stalkerLastExpectedOffsetMs: Long = 0
)

/**
 * A provider's identity; its connection settings are held apart in a ProviderConfiguration.
 */
data class Provider(
    val id: Long = 0,
    val name: String = "",
    val type: ProviderType,
    val serverUrl: String,
    val username: String = "",
    val stalkerMacAddress: String = ""
)

/**
 * Connection settings, one kind per provider type.
 */
sealed interface ProviderConfiguration

data class XtreamConfig(
    val serverUrl: String,
    val username: String,
    val password: String
) : ProviderConfiguration

data class M3uConfig(
    val playlistUrl: String,
    val epgUrl: String? = null
) : ProviderConfiguration

data class StalkerConfig(
    val portalUrl: String,
    val macAddress: String
) : ProviderConfiguration

/**
 * accessToken is the token the server issued at sign-in; a Jellyfin provider keeps no password.
 */
data class JellyfinConfig(
    val serverUrl: String,
    val username: String,
    val accessToken: String = ""
) : ProviderConfiguration

/**
 * What the provider's account reported on the last login: connection limit, expiry (epoch
 * milliseconds), API version, allowed stream formats and the detected catalog layout.
 */
data class ProviderAccountRuntime(
    val providerId: Long,
    val maxConnections: Int = 1,
    val expirationDate: Long? = null,
    val apiVersion: String? = null,
    val allowedOutputFormats: List<String> = emptyList(),
    val catalogLayout: CatalogLayout = CatalogLayout.SPLIT,
    val catalogLayoutDetectionVersion: Int = 0,
    val observedAt: Long = 0
)

/**
 * A provider as one consistent read: identity, connection settings and account state, with the
 * configuration generation it was read at.
 */
data class ProviderSnapshot(
    val provider: Provider,
    val configuration: ProviderConfiguration,
    val accountRuntime: ProviderAccountRuntime,
    val configurationGeneration: Long = 0
)

/**
 * Where guide data may come from: AUTO uses external XMLTV sources first and fills gaps from the
 * provider, EXTERNAL_ONLY uses only external sources, DISABLED shows no guide.
 */
enum class GuideSourcePolicy {
    AUTO,
    EXTERNAL_ONLY,
    DISABLED
}

/**
 * Which logo a channel shows when both the provider (supplier) and the guide have one.
 */
enum class ChannelLogoSourcePolicy {
    SUPPLIER_PREFERRED,
    SUPPLIER_ONLY,
    EPG_PREFERRED,
    EPG_ONLY
}

/**
 * When a provider's guide is loaded: during the first sync, afterwards in the background, or not
 * at all.
 */
enum class ProviderEpgSyncMode {
    UPFRONT,
    BACKGROUND,
    SKIP
}

/**
 * How an Xtream provider's live channels are fetched: chosen by the app, one category at a time,
 * or as one list of all streams.
 */
enum class ProviderXtreamLiveSyncMode {
    AUTO,
    CATEGORY,
    STREAM_ALL
}
