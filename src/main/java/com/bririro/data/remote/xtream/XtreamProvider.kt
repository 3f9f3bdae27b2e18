/*
 * Wraps one Xtream account. Each catalog, series or guide call builds a player_api URL through
 * apiUrl from the stored server and credentials, fetches it through XtreamApiService and maps the
 * answer into domain models. Every call runs inside call, which turns any exception except
 * cancellation into Result.error, so callers receive a Result instead of a throw. Channels and
 * episodes get internal xtream URLs that hold no credentials; buildStreamUrl later turns a parsed
 * token into the real stream path. The class keeps no mutable state.
 */
package com.bririro.data.remote.xtream

import com.bririro.data.remote.dto.XtreamCategory
import com.bririro.data.remote.dto.XtreamLiveStreamRow
import com.bririro.data.remote.dto.XtreamStream
import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Program
import com.bririro.domain.model.ProviderAccountRuntime
import com.bririro.domain.model.Result
import com.bririro.domain.model.Season
import com.bririro.domain.model.Series
import com.bririro.domain.provider.CatchUpSource
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import kotlinx.coroutines.CancellationException

/**
 * One Xtream Codes account: login, the live, film and series catalogs as the app's items, series
 * episodes and the short guide. Items carry internal stream URLs (see XtreamUrlFactory).
 */
class XtreamProvider(
    val providerId: Long,
    private val api: XtreamApiService,
    private val serverUrl: String,
    private val username: String,
    private val password: String
) : LiveCatalogSource, GuideSource, CatchUpSource {
    /**
     * The account's state as the server reports it. Refused credentials fail with an
     * XtreamAuthenticationException carrying the server's answer.
     */
    suspend fun authenticate(): Result<ProviderAccountRuntime> = call {
        // With no action the URL asks for the account itself, which is how the panel answers a
        // login.
        val user = api.authenticate(apiUrl(null))
        // The server can return user_info with auth off. In that case a blank message falls back
        // to a fixed one.
        if (!user.auth) {
            throw XtreamAuthenticationException(user.message?.ifBlank { null } ?: "The server refused the username or password.")
        }
        // observedAt records when this account state was read, in milliseconds.
        ProviderAccountRuntime(
            providerId = providerId,
            maxConnections = user.maxConnections,
            expirationDate = user.expDate,
            allowedOutputFormats = user.allowedOutputFormats,
            observedAt = System.currentTimeMillis()
        )
    }

    /**
     * Each category list is tagged with the content type of the call that fetched it.
     */
    override suspend fun getLiveCategories(): Result<List<Category>> =
        call { api.getLiveCategories(apiUrl("get_live_categories")).map { it.toCategory(ContentType.LIVE) } }

    /**
     * The live list goes through the same sequence mapper as rows, so every channel is built by
     * liveChannel.
     */
    override suspend fun getLiveStreams(categoryId: Long?): Result<List<Channel>> = call {
        mapLiveStreamsSequence(api.getLiveStreams(apiUrl("get_live_streams", categoryId)).asSequence()).toList()
    }

    suspend fun getVodCategories(): Result<List<Category>> =
        call { api.getVodCategories(apiUrl("get_vod_categories")).map { it.toCategory(ContentType.MOVIE) } }

    /**
     * A null categoryId asks for every film; a given one adds category_id to the query.
     */
    suspend fun getVodStreams(categoryId: Long? = null): Result<List<Movie>> =
        call { api.getVodStreams(apiUrl("get_vod_streams", categoryId)).map { it.toMovie() } }

    suspend fun getSeriesCategories(): Result<List<Category>> =
        call { api.getSeriesCategories(apiUrl("get_series_categories")).map { it.toCategory(ContentType.SERIES) } }

    /**
     * A category id that is not numeric becomes a null categoryId.
     */
    suspend fun getSeriesList(categoryId: Long? = null): Result<List<Series>> = call {
        api.getSeries(apiUrl("get_series", categoryId)).map { row ->
            Series(
                providerId = providerId,
                name = row.name,
                posterUrl = row.cover,
                genre = row.genre,
                releaseDate = row.releaseDate,
                rating = row.rating,
                categoryId = row.categoryId?.toLongOrNull(),
                id = row.seriesId,
                tmdbId = row.tmdbId
            )
        }
    }

    /**
     * The series' episodes grouped by season, in season and episode order.
     */
    suspend fun getSeriesInfo(seriesId: Long): Result<List<Season>> = call {
        // Episodes are grouped by season number, and toSortedMap puts the seasons in ascending
        // order. Episodes are then sorted by number within each season. For example, episodes
        // (2,3), (1,2) and (2,1) give season 1 with episode 2, then season 2 with episodes 1 and
        // 3.
        api.getSeriesEpisodes(apiUrl("get_series_info", extra = mapOf("series_id" to "$seriesId")))
            .map { episode ->
                Episode(
                    episodeId = episode.id,
                    seriesId = seriesId,
                    providerId = providerId,
                    title = episode.title,
                    seasonNumber = episode.season,
                    episodeNumber = episode.episodeNum,
                    streamUrl = XtreamUrlFactory.buildInternalStreamUrl(providerId, ContentType.SERIES_EPISODE, episode.id, episode.containerExtension),
                    containerExtension = episode.containerExtension,
                    coverUrl = episode.cover,
                    plot = episode.plot,
                    durationSeconds = episode.durationSecs
                )
            }
            .groupBy { it.seasonNumber }
            .toSortedMap()
            .map { (season, episodes) -> Season(season, episodes.sortedBy { it.episodeNumber }) }
    }

    /**
     * The full guide is the short guide asked for up to 100 listings.
     */
    override suspend fun getEpg(channelId: String): Result<List<Program>> = getShortEpg(channelId, limit = 100)

    /**
     * The panel's timeshift path of a past programme: its length in minutes and its start
     * (yyyy-MM-dd:HH-mm in the panel's time, UTC) before the stream id.
     */
    override suspend fun buildCatchUpUrl(streamId: Long, start: Long, end: Long): String? {
        // A non-positive stream id, or an end that is not after the start, gives no URL.
        if (streamId <= 0L || end <= start) return null
        // The length is rounded up to whole minutes, so 90 s gives (90000 + 59999) / 60000 = 2 and
        // exactly 60 s gives 1.
        val minutes = (end - start + 59_999L) / 60_000L
        val startText = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(java.util.Date(start))
        // The credentials are URI-encoded so that slashes or spaces in them cannot break the path
        // segments.
        return "${XtreamUrlFactory.normalizeServerUrl(serverUrl)}/timeshift/${android.net.Uri.encode(username)}/" +
            "${android.net.Uri.encode(password)}/$minutes/$startText/$streamId.ts"
    }

    /**
     * channelId is the stream id, which is how get_short_epg names a channel.
     */
    override suspend fun getShortEpg(channelId: String, limit: Int): Result<List<Program>> = call {
        // The listing's own guide id is used when it is present. A blank one falls back to the
        // requested channelId.
        api.getShortEpg(apiUrl("get_short_epg", extra = mapOf("stream_id" to channelId, "limit" to "$limit"))).map { listing ->
            Program(
                channelId = listing.epgId.ifBlank { channelId },
                providerId = providerId,
                title = listing.title,
                description = listing.description,
                startTime = listing.startTimestamp,
                endTime = listing.stopTimestamp,
                hasArchive = listing.hasArchive
            )
        }
    }

    /**
     * Both list shapes feed the same channel builder, so channels from either source look alike.
     */
    fun mapLiveStreamsSequence(streams: Sequence<XtreamStream>): Sequence<Channel> = streams.map { stream ->
        liveChannel(stream.streamId, stream.name, stream.num, stream.streamIcon, stream.epgChannelId, stream.categoryId, stream.tvArchive, stream.tvArchiveDuration)
    }

    fun mapLiveStreamRowsSequence(rows: Sequence<XtreamLiveStreamRow>): Sequence<Channel> = rows.map { row ->
        liveChannel(row.streamId, row.name, row.num, row.streamIcon, row.epgChannelId, row.categoryId, row.tvArchive, row.tvArchiveDuration)
    }

    /**
     * Reads the film list once and hands it on in batches, leaving out the films of the excluded
     * categories. Gives the number handed on.
     */
    suspend fun streamVodSummaries(excludedTokens: Set<Long>, onBatch: suspend (List<Movie>) -> Unit): Result<Int> =
        when (val movies = getVodStreams()) {
            is Result.Success -> call { forwardInBatches(movies.data.filter { it.categoryId !in excludedTokens }, onBatch) }
            is Result.Error -> movies
            // getVodStreams comes from call, which yields only Success or Error. This branch
            // exists only because the when must be exhaustive.
            Result.Loading -> Result.error("Unexpected loading state")
        }

    /**
     * Works as the film version does. Series with no numeric category have a null categoryId,
     * which is never in the set, so they are always kept.
     */
    suspend fun streamSeriesSummaries(excludedTokens: Set<Long>, onBatch: suspend (List<Series>) -> Unit): Result<Int> =
        when (val series = getSeriesList()) {
            is Result.Success -> call { forwardInBatches(series.data.filter { it.categoryId !in excludedTokens }, onBatch) }
            is Result.Error -> series
            Result.Loading -> Result.error("Unexpected loading state")
        }

    /**
     * The stream path of an internal URL of this account.
     */
    fun buildStreamUrl(token: XtreamStreamToken): String =
        XtreamUrlFactory.buildStreamUrl(serverUrl, username, password, token.contentType, token.streamId, token.containerExtension)

    /**
     * The XMLTV guide address of this account, with the credentials in the query.
     */
    fun xmltvUrl(): String = XtreamUrlFactory.buildXmltvUrl(serverUrl, username, password)

    /**
     * Live internal URLs always carry the "ts" extension. A non-numeric category becomes null, and
     * the archive flag and days become the catch-up fields.
     */
    private fun liveChannel(
        streamId: Long,
        name: String,
        number: Int,
        logo: String?,
        epgChannelId: String?,
        categoryId: String?,
        tvArchive: Boolean,
        archiveDays: Int
    ) = Channel(
        providerId = providerId,
        name = name,
        streamId = streamId,
        streamUrl = XtreamUrlFactory.buildInternalStreamUrl(providerId, ContentType.LIVE, streamId, "ts"),
        number = number,
        logoUrl = logo,
        categoryId = categoryId?.toLongOrNull(),
        epgChannelId = epgChannelId,
        catchUpSupported = tvArchive,
        catchUpDays = archiveDays
    )

    private fun XtreamStream.toMovie() = Movie(
        providerId = providerId,
        name = name,
        streamId = streamId,
        posterUrl = streamIcon,
        rating = rating,
        categoryId = categoryId?.toLongOrNull(),
        containerExtension = containerExtension,
        tmdbId = tmdbId,
        // The panel gives the date in seconds.
        addedAt = added?.toLongOrNull()?.times(1000) ?: 0
    )

    /**
     * A non-numeric category id becomes 0. The adult flag is judged from the category name alone.
     */
    private fun XtreamCategory.toCategory(type: ContentType) = Category(
        id = categoryId.toLongOrNull() ?: 0L,
        name = categoryName,
        type = type,
        isAdult = AdultContentClassifier.isAdultCategoryName(categoryName)
    )

    /**
     * categoryId is added to extra as category_id. Map plus replaces an existing key, so it
     * overrides any category_id already in extra.
     */
    private fun apiUrl(action: String?, categoryId: Long? = null, extra: Map<String, String> = emptyMap()): String =
        XtreamUrlFactory.buildPlayerApiUrl(
            serverUrl, username, password, action,
            categoryId?.let { extra + ("category_id" to "$it") } ?: extra
        )

    /**
     * Batches are handed on one at a time, each awaited before the next. For example, 1203 items
     * give batches of 500, 500 and 203 and return 1203. An empty list never calls onBatch and
     * returns 0.
     */
    private suspend fun <T> forwardInBatches(items: List<T>, onBatch: suspend (List<T>) -> Unit): Int {
        items.chunked(BATCH_SIZE).forEach { onBatch(it) }
        return items.size
    }

    /**
     * Cancellation is rethrown so that coroutine cancellation still propagates instead of turning
     * into an error result. An exception without a message is reported by its class name.
     */
    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.error(e.message ?: e.javaClass.simpleName, e)
    }

    private companion object {
        /**
         * The largest number of items passed to onBatch at once.
         */
        const val BATCH_SIZE = 500
    }
}
