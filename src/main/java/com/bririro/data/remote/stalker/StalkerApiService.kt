package com.bririro.data.remote.stalker

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result

/**
 * The device a Stalker portal sees: the MAC it registered, the serial and device ids derived from
 * it, and the time zone and user agent sent with every request. portalUrl is the address the user
 * gave; the load endpoint is worked out from it at handshake.
 */
data class StalkerDeviceProfile(
    val providerId: Long,
    val portalUrl: String,
    val macAddress: String,
    val serialNumber: String,
    val deviceId: String,
    val timeZoneId: String,
    val userAgent: String = DEFAULT_USER_AGENT
) {
    companion object {
        const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
    }
}

/**
 * A handshake's outcome: the bearer token and the load endpoint that answered it.
 */
data class StalkerSession(
    val token: String,
    val loadUrl: String,
    val establishedAt: Long = System.currentTimeMillis()
)

/**
 * What get_profile said about the account. verified is false when the portal answered without an
 * account id, which some portals do for a MAC they have not confirmed.
 */
data class StalkerProviderProfile(
    val accountId: String,
    val name: String,
    val status: Int,
    val verified: Boolean
)

data class StalkerCategoryRecord(val id: String, val name: String)

/**
 * One row of an ordered list (a channel, a film or a series). cmd is the portal's play command.
 */
data class StalkerItemRecord(
    val id: String,
    val name: String,
    val number: Int = 0,
    val cmd: String = "",
    val logo: String? = null,
    val xmltvId: String? = null,
    val categoryId: String? = null,
    val tvArchive: Boolean = false,
    val archiveDays: Int = 0,
    val year: String? = null,
    val rating: Float = 0f,
    val description: String? = null,
    val isSeries: Boolean = false
)

data class StalkerProgramRecord(
    val id: String,
    val channelId: String,
    val name: String,
    val description: String,
    val startMillis: Long,
    val endMillis: Long,
    val hasArchive: Boolean = false
)

/**
 * One page of an ordered list as the portal sent it.
 */
data class StalkerPagedItems(
    val items: List<StalkerItemRecord>,
    val page: Int,
    val totalItems: Int,
    val pageSize: Int
) {
    val totalPages: Int get() = if (pageSize <= 0) 1 else maxOf(1, (totalItems + pageSize - 1) / pageSize)
}

/**
 * A page mapped to the app's items, with the totals the portal advertised.
 */
data class StalkerPagedResult<T>(
    val items: List<T>,
    val page: Int,
    val totalPages: Int,
    val advertisedTotalItems: Int,
    val advertisedTotalPages: Int,
    val pageSize: Int
)

/**
 * The internal stream URL of a portal item, parsed back.
 */
data class StalkerStreamToken(
    val providerId: Long,
    val contentType: ContentType,
    val itemId: String,
    val cmd: String
)

/**
 * Thrown when a live-channel cap is reached; the collector's caller stops streaming.
 */
object LiveStreamLimitReached : RuntimeException("Live channel limit reached")

class StalkerPlaybackResolutionException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)

/**
 * Errors of the portal protocol, as distinct from transport failures.
 */
sealed class StalkerApiError(message: String) : Exception(message) {
    class EmptyBody(message: String) : StalkerApiError(message)
    class RateLimited(message: String) : StalkerApiError(message)
    class Http(val statusCode: Int, message: String) : StalkerApiError(message)
    class Portal(message: String) : StalkerApiError(message)

    /**
     * The portal answered, but not in a way that confirms the account: neither accepted nor
     * refused.
     */
    class ReadinessInconclusive(message: String) : StalkerApiError(message)
}

/**
 * The portal's API, one call a portal action. Every call but the handshake needs a session.
 */
interface StalkerApiService {
    suspend fun handshake(profile: StalkerDeviceProfile): Result<StalkerSession>
    suspend fun getProfile(session: StalkerSession, profile: StalkerDeviceProfile): Result<StalkerProviderProfile>
    suspend fun getGenres(session: StalkerSession, profile: StalkerDeviceProfile): Result<List<StalkerCategoryRecord>>
    suspend fun getVodCategories(session: StalkerSession, profile: StalkerDeviceProfile): Result<List<StalkerCategoryRecord>>
    suspend fun getSeriesCategories(session: StalkerSession, profile: StalkerDeviceProfile): Result<List<StalkerCategoryRecord>>
    suspend fun getLiveStreamsPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int
    ): Result<StalkerPagedItems>
    suspend fun getVodStreamsPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int,
        searchQuery: String? = null
    ): Result<StalkerPagedItems>
    suspend fun getSeriesPage(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String,
        page: Int
    ): Result<StalkerPagedItems>
    /**
     * A series' seasons (seasonId null), or one season's episodes, as the series list gives them
     * for movie_id: number is the season's or the episode's number, cmd an episode's play command.
     */
    suspend fun getSeriesItems(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        seriesId: String,
        seasonId: String?
    ): Result<StalkerPagedItems>
    suspend fun getShortEpg(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        channelId: String,
        limit: Int
    ): Result<List<StalkerProgramRecord>>
    /**
     * The bulk guide (get_epg_info): every channel's programmes over the next periodHours.
     */
    suspend fun getEpgInfo(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        periodHours: Int
    ): Result<List<StalkerProgramRecord>>
    suspend fun createLink(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        contentType: ContentType,
        cmd: String
    ): Result<String>
}

/**
 * An item of a portal's VOD list, where films and series share the categories.
 */
sealed interface StalkerVodCatalogItem {
    data class MovieItem(val movie: com.bririro.domain.model.Movie) : StalkerVodCatalogItem
    data class SeriesItem(val series: com.bririro.domain.model.Series) : StalkerVodCatalogItem
}
