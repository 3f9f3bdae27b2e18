package com.bririro.data.remote.stalker

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Program
import com.bririro.domain.model.Result
import com.bririro.domain.model.Season
import com.bririro.domain.model.Series
import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerPlaybackBackendHint
import com.bririro.domain.model.StalkerPortalProfile
import com.bririro.domain.provider.CatchUpRequest
import com.bririro.domain.provider.CatchUpSource
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One provider's Stalker portal: its session (handshake and profile, renewed when lost), its
 * categories, channels, films and series as the app's items, guide rows and playable links. Portal
 * ids become the app's numeric ids through the identity resolver.
 */
class StalkerProvider(
    val providerId: Long,
    val api: StalkerApiService,
    private val deviceProfile: StalkerDeviceProfile,
    private val identityResolver: StalkerRemoteIdentityResolver,
    private val onSessionEstablished: suspend (StalkerSession) -> Unit = {}
) : LiveCatalogSource, GuideSource, CatchUpSource {
    // A category as cached per content type: id is the app's synthetic id, remoteId the portal's
    // id, used to map ids back and to fill item category names.
    data class CategorySeed(val id: Long, val remoteId: String, val name: String)

    // Read by the item mappers for categoryName; with no entry for a type, names stay null and
    // remoteCategoryId can only use remoteCategoryIds.
    val categoryCache: MutableMap<ContentType, List<CategorySeed>> = ConcurrentHashMap()
    // Maps (type, synthetic category id) back to the portal's category id; filled only by
    // bindCategoryRemoteIds.
    private val remoteCategoryIds = ConcurrentHashMap<Pair<ContentType, Long>, String>()
    // Guards session and providerProfile. It is not reentrant, so code holding it calls establish
    // directly, never ensureSession.
    private val sessionMutex = Mutex()
    // Set only together with providerProfile, after both handshake and get_profile succeed.
    private var session: StalkerSession? = null
    private var providerProfile: StalkerProviderProfile? = null

    fun currentDeviceProfile(): StalkerDeviceProfile = deviceProfile

    /**
     * Handshakes and reads the profile. A portal that refuses the MAC fails; one that answers
     * without confirming the account gives a profile with verified false.
     */
    suspend fun authenticate(): Result<StalkerProviderProfile> = sessionMutex.withLock {
        // Dropping the session first means a failed establish leaves no session, so the next
        // ensureSession handshakes again instead of reusing the old token.
        session = null
        when (val established = establish()) {
            is Result.Success -> Result.success(established.data.second)
            is Result.Error -> established
            // The API result type has a Loading case, which is turned into an error here and at
            // each later when over a Result.
            Result.Loading -> Result.error("Unexpected loading state")
        }
    }

    override suspend fun getLiveCategories(): Result<List<Category>> = categories(ContentType.LIVE) { s, p -> api.getGenres(s, p) }

    suspend fun getVodCategories(): Result<List<Category>> = categories(ContentType.MOVIE) { s, p -> api.getVodCategories(s, p) }

    suspend fun getSeriesCategories(): Result<List<Category>> = categories(ContentType.SERIES) { s, p -> api.getSeriesCategories(s, p) }

    override suspend fun getLiveStreams(categoryId: Long?): Result<List<Channel>> {
        val channels = mutableListOf<Channel>()
        // With maxChannels null nothing caps the collector, so every page of the category is
        // gathered into one list.
        return when (val streamed = streamLiveStreams(null, categoryId) { channels += it }) {
            is Result.Success -> Result.success(channels)
            is Result.Error -> streamed
            Result.Loading -> Result.error("Unexpected loading state")
        }
    }

    /**
     * Pages through the live list of one category ("*" for all) and hands each channel on in
     * batches; at most maxChannels are accepted. Gives the number handed on.
     */
    suspend fun streamLiveStreams(
        maxChannels: Int?,
        categoryId: Long? = null,
        onChannel: suspend (Channel) -> Unit
    ): Result<Int> {
        // An unknown or null category id falls back to "*", the portal's all-channels listing,
        // rather than failing.
        val remoteCategory = categoryId?.let { remoteCategoryId(ContentType.LIVE, it) } ?: "*"
        val accepted = Ref.IntRef()
        val pending = ArrayList<StalkerItemRecord>()
        // The collector shares accepted and pending with this method: pending holds records not
        // yet handed on, and accepted.element is the count returned below.
        val collector = LiveStreamCollector(maxChannels, accepted, pending, this, onChannel)
        var page = 1
        try {
            while (true) {
                // Each page is its own session-checked call, so a token lapsing mid-list is
                // renewed for that page only.
                val items = when (val result = withSession { s, p -> api.getLiveStreamsPage(s, p, remoteCategory, page) }) {
                    is Result.Success -> result.data
                    is Result.Error -> return result
                    Result.Loading -> return Result.error("Unexpected loading state")
                }
                items.items.forEach { collector(it) }
                // The empty-page check ends the loop for a portal that advertises more pages than
                // it sends. Example: 25 items at 10 a page gives totalPages 3, so pages 1 to 3 are
                // read.
                if (page >= items.totalPages || items.items.isEmpty()) break
                page++
            }
        } catch (_: LiveStreamLimitReached) {
        }
        // Runs after the loop, including when LiveStreamLimitReached ended it early, so records
        // still pending are handed on before the count is returned.
        pending.flushPendingItems(this, onChannel)
        return Result.success(accepted.element)
    }

    suspend fun getVodStreamsPage(categoryId: Long, page: Int, searchQuery: String? = null): Result<StalkerPagedResult<Movie>> {
        // Records marked as series map to null below and are dropped, so a page can hold fewer
        // films than pageSize while the totals stay the portal's.
        val remoteCategory = remoteCategoryId(ContentType.MOVIE, categoryId) ?: "*"
        val fetcher = RawVodPageFetcher(searchQuery, this, page)
        return mapPage(withSession<StalkerPagedItems> { s, p -> fetcher(s, p, remoteCategory) }) { record -> toMovie(record, categoryId).takeIf { !record.isSeries } }
    }

    /**
     * Series as the VOD list holds them (items marked as series), for portals without a series
     * section.
     */
    suspend fun getSeriesListPage(categoryId: Long, page: Int): Result<StalkerPagedResult<Series>> {
        // The category is looked up among the series ids, but the request goes to the VOD list;
        // only records marked as series are kept.
        val remoteCategory = remoteCategoryId(ContentType.SERIES, categoryId) ?: "*"
        return mapPage(withSession<StalkerPagedItems> { s, p -> api.getVodStreamsPage(s, p, remoteCategory, page) }) { record ->
            toSeries(record, categoryId).takeIf { record.isSeries }
        }
    }

    /**
     * A page of the VOD list as the portal files it: films, and the series that a portal without a
     * series section lists among them.
     */
    suspend fun getVodCatalogPage(categoryId: Long, page: Int): Result<StalkerPagedResult<StalkerVodCatalogItem>> {
        val remoteCategory = remoteCategoryId(ContentType.MOVIE, categoryId) ?: "*"
        return mapPage(withSession<StalkerPagedItems> { s, p -> api.getVodStreamsPage(s, p, remoteCategory, page) }) { record ->
            if (record.isSeries) {
                /**
                 * Films and series come from the same page, so the caller sees them in the
                 * portal's order.
                 */
                StalkerVodCatalogItem.SeriesItem(toSeries(record, categoryId).copy(id = identityResolver.resolveLocked(providerId, ContentType.SERIES, record.id)))
            } else {
                StalkerVodCatalogItem.MovieItem(toMovie(record, categoryId))
            }
        }
    }

    suspend fun getNativeSeriesListPage(categoryId: Long, page: Int): Result<StalkerPagedResult<Series>> {
        val remoteCategory = remoteCategoryId(ContentType.SERIES, categoryId) ?: "*"
        // Uses the portal's series section, unlike getSeriesListPage, and keeps every record.
        return mapPage(withSession<StalkerPagedItems> { s, p -> api.getSeriesPage(s, p, remoteCategory, page) }) { toSeries(it, categoryId) }
    }

    override suspend fun getEpg(channelId: String): Result<List<Program>> = getShortEpg(channelId, limit = 100)

    /**
     * A series' seasons with their episodes, as the portal's series list gives them; each episode
     * carries its internal stream URL. seriesId is the series' id in the app's store.
     */
    suspend fun getSeriesSeasons(seriesId: Long): Result<List<Season>> {
        // For a numeric portal id such as "42", resolveLocked returned 42 itself, so the stored id
        // turned back into a string is that portal id again.
        val remoteId = seriesId.toString()
        val seasons = when (val listed = withSession { s, p -> api.getSeriesItems(s, p, remoteId, null) }) {
            is Result.Success -> listed.data.items
            is Result.Error -> return listed
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        // One request lists the seasons, then one more request per season fetches its episodes;
        // any failure aborts the whole result through the non-local return.
        return Result.success(seasons.mapIndexed { index, season ->
            val number = season.number.takeIf { it > 0 } ?: (index + 1)
            val episodes = when (val listed = withSession { s, p -> api.getSeriesItems(s, p, remoteId, season.id) }) {
                is Result.Success -> listed.data.items
                is Result.Error -> return listed
                Result.Loading -> return Result.error("Unexpected loading state")
            }
            // Episodes without a positive number likewise take their position, and both levels are
            // sorted by the numbers chosen.
            Season(number, episodes.mapIndexed { position, episode ->
                Episode(
                    episodeId = identityResolver.resolveLocked(providerId, ContentType.SERIES_EPISODE, episode.id),
                    seriesId = seriesId,
                    providerId = providerId,
                    title = episode.name,
                    seasonNumber = number,
                    episodeNumber = episode.number.takeIf { it > 0 } ?: (position + 1),
                    streamUrl = StalkerUrlFactory.buildInternalStreamUrl(providerId, ContentType.SERIES_EPISODE, episode.id, episode.cmd),
                    coverUrl = episode.logo,
                    plot = episode.description
                )
            }.sortedBy { it.episodeNumber })
        }.sortedBy { it.seasonNumber })
    }

    suspend fun getMoviesPageByCategory(categoryId: Long, page: Int): Result<StalkerPagedResult<Movie>> =
        getVodStreamsPage(categoryId, page)

    suspend fun getSeriesPageByCategory(categoryId: Long, page: Int): Result<StalkerPagedResult<Series>> =
        getNativeSeriesListPage(categoryId, page)

    /**
     * The portal's "*" category, which lists every item of the section; told by its id, so it is
     * known before this client has read the portal's categories.
     */
    fun isWildcardCategory(type: ContentType, categoryId: Long): Boolean = categoryId == syntheticCategoryId(type, "*")

    /**
     * A channel's guide handed on programme by programme. Gives the number handed on.
     */
    suspend fun streamEpg(channelKey: String, onProgram: suspend (Program) -> Unit): Result<Int> =
        when (val programs = getEpg(channelKey)) {
            is Result.Success -> {
                programs.data.forEach { onProgram(it) }
                // The count is the size of the list getEpg returned, every item of which was
                // passed to onProgram.
                Result.success(programs.data.size)
            }
            is Result.Error -> programs
            Result.Loading -> Result.error("Unexpected loading state")
        }

    /**
     * The whole portal's guide over the next windowHours (get_epg_info), programme by programme;
     * the programmes name the portal's channel ids. Gives the number handed on.
     */
    suspend fun streamBulkEpg(windowHours: Int, onProgram: suspend (Program) -> Unit): Result<Int> {
        // The portal's records go through the forwarder one by one; the count returned is the
        // number of records the portal sent.
        val forward = BulkEpgForwarder(onProgram, this)
        return when (val records = withSession { s, p -> api.getEpgInfo(s, p, windowHours) }) {
            is Result.Success -> {
                records.data.forEach { forward(it) }
                Result.success(records.data.size)
            }
            is Result.Error -> records
            Result.Loading -> Result.error("Unexpected loading state")
        }
    }

    override suspend fun getShortEpg(channelId: String, limit: Int): Result<List<Program>> {
        val programs = mutableListOf<Program>()
        // The forwarder appends into programs, which is returned once every record has gone
        // through it.
        val forward = EpgForwarder(onProgram = { programs += it }, provider = this)
        return when (val result = withSession { s, p -> api.getShortEpg(s, p, channelId, limit) }) {
            is Result.Success -> {
                result.data.forEach { forward(it) }
                Result.success(programs)
            }
            is Result.Error -> result
            Result.Loading -> Result.error("Unexpected loading state")
        }
    }

    /**
     * A playable URL for an internal stream URL: the play command as the portal gave it when its
     * adapter plays it directly, else through create_link.
     */
    suspend fun resolveStreamUrl(token: StalkerStreamToken): Result<String> {
        // A cmd with no http(s) URL, or one on localhost, gets CREATE_LINK mode here.
        val variant = StalkerCommandVariant.forCommand(token.cmd, token.contentType)
        val descriptor = StalkerPlaybackDescriptor(token.contentType, token.itemId)
        // The first of the two direct-play adapters that matches is used, with the generic portal
        // profile and AUTO hints rather than any learned settings.
        val adapter = listOf(PlayLivePortalAdapter, PlayMoviePortalAdapter).firstOrNull {
            it.matches(descriptor, variant, StalkerPortalProfile.GENERIC, null, StalkerPlaybackBackendHint.AUTO, StalkerCookieMode.AUTO)
        }
        if (adapter != null && !adapter.requiresCreateLink(variant)) {
            StalkerUrlFactory.commandUrl(token.cmd)?.let { return Result.success(it) }
        }
        return withSession { s, p -> api.createLink(s, p, token.contentType, token.cmd) }
    }

    /**
     * A portal's archive needs the channel's play command, which only the request's source URL
     * carries.
     */
    override suspend fun buildCatchUpUrl(streamId: Long, start: Long, end: Long): String? = null

    /**
     * The channel's link (create_link for its play command, the seed token of the request's source
     * URL) with the programme's start and end as the archive's utc and lutc.
     */
    override suspend fun buildCatchUpUrls(request: CatchUpRequest): List<String> {
        val token = SeedTokenParser(StalkerUrlFactory)(request.sourceStreamUrl) ?: return emptyList()
        if (request.end <= request.start) return emptyList()
        // A failed link resolution yields no URLs rather than an error.
        val link = (resolveStreamUrl(token) as? Result.Success)?.data ?: return emptyList()
        val separator = if ('?' in link) '&' else '?'
        // Milliseconds become whole seconds: start 90000 and end 3690000 give utc=90&lutc=3690,
        // joined with & when the link already has a query.
        return listOf("$link${separator}utc=${request.start / 1000}&lutc=${request.end / 1000}")
    }

    fun bindCategoryRemoteIds(type: ContentType, categories: List<StalkerCategoryRecord>) {
        categories.forEach { record ->
            val remoteId = record.id.ifBlank { record.name }
            remoteCategoryIds[type to syntheticCategoryId(type, remoteId)] = record.id
        }
    }

    // The "category:" prefix makes the key non-numeric, so resolveLocked always hashes it; the
    // same portal id gives the same Long on every run.
    fun syntheticCategoryId(type: ContentType, remoteId: String): Long =
        identityResolver.resolveLocked(providerId, type, "category:$remoteId")

    fun toChannel(record: StalkerItemRecord): Channel {
        // The channel's category id is derived from the portal's category id the same way
        // bindCategoryRemoteIds derives it, so the two agree.
        val categoryId = record.categoryId?.let { syntheticCategoryId(ContentType.LIVE, it) }
        return Channel(
            providerId = providerId,
            name = record.name,
            streamId = identityResolver.resolveLocked(providerId, ContentType.LIVE, record.id),
            streamUrl = StalkerUrlFactory.buildInternalStreamUrl(providerId, ContentType.LIVE, record.id, record.cmd),
            number = record.number,
            logoUrl = record.logo,
            categoryId = categoryId,
            categoryName = categoryId?.let { id -> categoryCache[ContentType.LIVE]?.firstOrNull { it.id == id }?.name },
            epgChannelId = record.xmltvId ?: record.id,
            catchUpSupported = record.tvArchive,
            catchUpDays = record.archiveDays
        )
    }

    fun toProgram(record: StalkerProgramRecord): Program = Program(
        channelId = record.channelId,
        providerId = providerId,
        title = record.name,
        description = record.description,
        startTime = record.startMillis,
        endTime = record.endMillis,
        hasArchive = record.hasArchive
    )

    private fun toMovie(record: StalkerItemRecord, categoryId: Long): Movie = Movie(
        providerId = providerId,
        name = record.name,
        streamId = identityResolver.resolveLocked(providerId, ContentType.MOVIE, record.id),
        streamUrl = StalkerUrlFactory.buildInternalStreamUrl(providerId, ContentType.MOVIE, record.id, record.cmd),
        posterUrl = record.logo,
        year = record.year,
        rating = record.rating,
        categoryId = categoryId,
        categoryName = categoryCache[ContentType.MOVIE]?.firstOrNull { it.id == categoryId }?.name
    )

    private fun toSeries(record: StalkerItemRecord, categoryId: Long): Series = Series(
        id = identityResolver.resolveLocked(providerId, ContentType.SERIES, record.id),
        providerId = providerId,
        name = record.name,
        posterUrl = record.logo,
        releaseDate = record.year,
        rating = record.rating,
        categoryId = categoryId,
        categoryName = categoryCache[ContentType.SERIES]?.firstOrNull { it.id == categoryId }?.name
    )

    private fun remoteCategoryId(type: ContentType, categoryId: Long): String? =
        remoteCategoryIds[type to categoryId] ?: categoryCache[type]?.firstOrNull { it.id == categoryId }?.remoteId

    private suspend fun categories(
        type: ContentType,
        loader: suspend (StalkerSession, StalkerDeviceProfile) -> Result<List<StalkerCategoryRecord>>
    ): Result<List<Category>> {
        // Goes through ensureSession rather than withSession, so a 401 or 403 from the loader is
        // returned without a session renewal.
        val (activeSession, profile) = when (val established = ensureSession()) {
            is Result.Success -> established.data
            is Result.Error -> return established
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        return CategoryMapper(loader, this, type)(activeSession, profile)
    }

    private fun <R> mapPage(
        result: Result<StalkerPagedItems>,
        map: (StalkerItemRecord) -> R?
    ): Result<StalkerPagedResult<R>> = when (result) {
        is Result.Success -> Result.success(
            StalkerPagedResult(
                items = result.data.items.mapNotNull(map),
                page = result.data.page,
                totalPages = result.data.totalPages,
                advertisedTotalItems = result.data.totalItems,
                advertisedTotalPages = result.data.totalPages,
                pageSize = result.data.pageSize
            )
        )
        is Result.Error -> result
        Result.Loading -> Result.error("Unexpected loading state")
    }

    /**
     * Runs a portal call in the current session; a call refused because the session lapsed is
     * tried once more in a new one.
     */
    private suspend fun <T> withSession(block: suspend (StalkerSession, StalkerDeviceProfile) -> Result<T>): Result<T> {
        val (activeSession, _) = when (val established = ensureSession()) {
            is Result.Success -> established.data
            is Result.Error -> return established
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        val result = block(activeSession, deviceProfile)
        val error = (result as? Result.Error)?.exception
        // Only HTTP 401 and 403 count as a lapsed session; other errors and successes are returned
        // as they are.
        if (error !is StalkerApiError.Http || (error.statusCode != 401 && error.statusCode != 403)) return result
        // Clears the session only if no other coroutine has already replaced it, so a fresh
        // session is not thrown away.
        sessionMutex.withLock { if (session == activeSession) session = null }
        val renewed = when (val established = ensureSession()) {
            is Result.Success -> established.data.first
            is Result.Error -> return established
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        // The second attempt's result is returned whatever it is, so a call is tried at most
        // twice.
        return block(renewed, deviceProfile)
    }

    private suspend fun ensureSession(): Result<Pair<StalkerSession, StalkerProviderProfile>> = sessionMutex.withLock {
        val current = session
        val profile = providerProfile
        // The cached pair is reused only when both halves are set; otherwise establish runs while
        // the lock is still held, so concurrent callers share one handshake.
        if (current != null && profile != null) Result.success(current to profile) else establish()
    }

    // Must be called with sessionMutex held. On any failure the existing session and profile are
    // left untouched.
    private suspend fun establish(): Result<Pair<StalkerSession, StalkerProviderProfile>> {
        val newSession = when (val handshake = api.handshake(deviceProfile)) {
            is Result.Success -> handshake.data
            is Result.Error -> return handshake
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        val profile = when (val read = api.getProfile(newSession, deviceProfile)) {
            is Result.Success -> read.data
            is Result.Error -> return read
            Result.Loading -> return Result.error("Unexpected loading state")
        }
        session = newSession
        providerProfile = profile
        // Runs while sessionMutex is held, so the callback must not call methods of this provider
        // that take the lock.
        onSessionEstablished(newSession)
        return Result.success(newSession to profile)
    }
}

/**
 * Maps the collected records to channels, hands them on in order and empties the list.
 */
internal suspend fun ArrayList<StalkerItemRecord>.flushPendingItems(
    provider: StalkerProvider,
    onChannel: suspend (Channel) -> Unit
) {
    val mapper = ChannelMapper(provider)
    // Channels are handed on in the order the records were collected.
    forEach { onChannel(mapper(it)) }
    // Clearing afterwards keeps a later flush from handing the same channels on twice; if
    // onChannel throws, the records stay in the list.
    clear()
}
