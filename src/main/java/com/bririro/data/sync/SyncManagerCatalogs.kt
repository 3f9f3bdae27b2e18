/*
 * Syncs one provider's catalog by its type. Each run is stamped with a session id, dispatched to
 * the per-type sync, and has its staging cleared in a finally block whether it returns or throws.
 * The per-type functions fetch remote lists, stage movie and series rows under that session, and
 * apply them with their categories, reporting progress as sections 1 to 3 of SECTION_COUNT.
 * Stalker first settles its catalog layout; in the unified layout it also stores each page's
 * entries and hydration records. Paging helpers, stableId and the entity mappers serve all types,
 * and guide-only sync runs separately.
 */
package com.bririro.data.sync

import kotlinx.coroutines.flow.first
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.data.remote.stalker.StalkerUrlFactory
import com.bririro.data.remote.stalker.StalkerVodCatalogItem
import com.bririro.domain.model.Result
import kotlin.jvm.internal.Ref
import com.bririro.data.remote.xtream.XtreamUrlFactory
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Series
import com.bririro.domain.sync.Section
import java.util.UUID

/**
 * Sections are reported as Live 1, Movies 2 and Series 3 out of this total, even when a run syncs
 * only one of them.
 */
private const val SECTION_COUNT = 3

/**
 * The whole catalog of one provider, staged under one session and applied section by section: what
 * the server no longer lists leaves the database.
 */
internal suspend fun SyncManager.syncProviderCatalog(
    provider: LegacyProvider,
    onProgress: (String) -> Unit
): SyncOutcome = syncProviderSection(provider, null, onProgress)

/**
 * One section (movies or series) alone, as the index workers run it; without one, every section.
 */
internal suspend fun SyncManager.syncProviderSection(
    provider: LegacyProvider,
    type: ContentType?,
    onProgress: (String) -> Unit
): SyncOutcome {
    // The wall-clock start time tags every row staged in this run, so applying and clearing touch
    // only this run's rows.
    val sessionId = System.currentTimeMillis()
    try {
        return when (provider.type) {
            ProviderType.XTREAM_CODES -> syncXtreamCatalog(provider, sessionId, type, onProgress)
            ProviderType.STALKER_PORTAL -> syncStalkerCatalog(provider, sessionId, type, onProgress)
            // M3U ignores the requested type, so a section-only request still reads and applies
            // the whole playlist.
            ProviderType.M3U -> syncM3uCatalog(provider, sessionId, onProgress)
            ProviderType.JELLYFIN -> syncJellyfinCatalog(provider, sessionId, type, onProgress)
        }
    } finally {
        // Runs on success and on any exception, so rows staged by a failed run do not stay under
        // this session.
        catalogStore.clearSession(provider.id, sessionId)
    }
}

private suspend fun SyncManager.syncXtreamCatalog(
    provider: LegacyProvider,
    sessionId: Long,
    only: ContentType?,
    onProgress: (String) -> Unit
): SyncOutcome {
    val api = createXtreamSyncProvider(provider, false, false)
    progress(provider.id, onProgress, "Signing in...")
    // A failed sign-in ends the run here, before any section is staged.
    val account = api.authenticate().getOrThrow("account")
    // The panel's account tells its catalog layout, which decides the movie and series screens.
    if (provider.catalogLayout == CatalogLayout.UNKNOWN) {
        // The stored row is re-read and only its layout is changed, so its other fields are kept
        // as stored. Once the layout is known, later Xtream syncs leave it alone.
        providerDao.getById(provider.id)?.let { providerDao.update(it.copy(catalogLayout = account.catalogLayout)) }
    }
    if (only == null || only == ContentType.LIVE) {
        val channelCount = syncXtreamLiveSection(xtreamConnection(provider), api, sessionId, onProgress)
        emitSectionProgress(provider.id, Section.LIVE, 1, SECTION_COUNT, "Live TV", channelCount)
    }
    if (only == null || only == ContentType.MOVIE) {
        progress(provider.id, onProgress, "Loading movies...")
        val movies = api.getVodStreams().getOrThrow("movies").map {
            // Stream URLs are internal ones built from provider id, type and stream id; a movie
            // with no container extension gets "mp4".
            it.toSyncEntity(XtreamUrlFactory.buildInternalStreamUrl(provider.id, ContentType.MOVIE, it.streamId, it.containerExtension ?: "mp4"))
        }
        applyMovieSection(provider, sessionId, api.getVodCategories().getOrThrow("movie categories"), movies)
    }
    if (only == null || only == ContentType.SERIES) {
        progress(provider.id, onProgress, "Loading series...")
        applySeriesSection(provider, sessionId, api.getSeriesCategories().getOrThrow("series categories"), api.getSeriesList().getOrThrow("series"))
    }
    // Collects failures that do not stop the run; any entry marks the outcome as partial.
    val warnings = mutableListOf<String>()
    // The index workers go through each movie and series category from here on.
    if (only == null) rebuildXtreamIndexSteps(provider.id, onProgress, provider, System.currentTimeMillis(), warnings)
    if (only == null && shouldSyncEpgUpfront(provider)) {
        progress(provider.id, onProgress, "Loading guide...")
        // runCatching keeps a guide failure from failing the catalog sync; it becomes a warning
        // with a sanitized message.
        runCatching { epgSyncExecutor.refreshXtreamEpg(provider, api.xmltvUrl()) }
            .onFailure { warnings += "EPG could not be loaded: ${sanitizeThrowableMessage(it)}" }
    }
    return SyncOutcome(partial = warnings.isNotEmpty(), warnings = warnings)
}

private suspend fun SyncManager.syncStalkerCatalog(
    provider: LegacyProvider,
    sessionId: Long,
    only: ContentType?,
    onProgress: (String) -> Unit
): SyncOutcome {
    val api = createStalkerSyncProvider(provider)
    progress(provider.id, onProgress, "Signing in...")
    api.authenticate().getOrThrow("portal session")
    // Detection runs before any section is staged, so rows filed under an old layout are handled
    // before this run's rows are applied.
    val layout = detectStalkerCatalogLayout(provider, api, sessionId)
    if (only == null || only == ContentType.LIVE) {
        val channelCount = syncStalkerLiveSection(provider, api, sessionId, onProgress)
        emitSectionProgress(provider.id, Section.LIVE, 1, SECTION_COUNT, "Live TV", channelCount)
    }
    // Records the category count per split section for index queuing; the unified layout adds
    // nothing here, so no index section is queued for it.
    val indexCategories = mutableMapOf<ContentType, Int>()
    if (layout == CatalogLayout.UNIFIED_VOD) {
        if (only == null || only == ContentType.MOVIE || only == ContentType.SERIES) {
            progress(provider.id, onProgress, "Loading movies and series...")
            syncUnifiedStalkerVod(provider, api, sessionId)
        }
    } else if (only == null || only == ContentType.MOVIE) {
        progress(provider.id, onProgress, "Loading movies...")
        val categories = api.getVodCategories().getOrThrow("movie categories")
        // Every page of every category is fetched in turn; one failed page throws and nothing of
        // the movie section is applied.
        val movies = categories.flatMap { category -> allPages { page -> api.getVodStreamsPage(category.id, page) } }
        // An empty URL makes toSyncEntity keep each movie's own stream URL.
        applyMovieSection(provider, sessionId, categories, movies.map { it.toSyncEntity("") })
        indexCategories[ContentType.MOVIE] = categories.size
    }
    if (layout != CatalogLayout.UNIFIED_VOD && (only == null || only == ContentType.SERIES)) {
        progress(provider.id, onProgress, "Loading series...")
        val categories = api.getSeriesCategories().getOrThrow("series categories")
        val series = categories.flatMap { category -> allPages { page -> api.getNativeSeriesListPage(category.id, page) } }
        applySeriesSection(provider, sessionId, categories, series)
        indexCategories[ContentType.SERIES] = categories.size
    }
    // The index worker keeps each section's category pages checkpointed from here on.
    if (only == null) {
        indexCategories.forEach { (type, count) -> queueStalkerCatalogSection(provider.id, type, count, System.currentTimeMillis()) }
    }
    val warnings = mutableListOf<String>()
    if (only == null && shouldSyncEpgUpfront(provider)) {
        progress(provider.id, onProgress, "Loading guide...")
        // Only channels with an epgChannelId become guide requests; the others are skipped.
        val requests = catalogStore.catalogSyncDao.getChannels(provider.id).mapNotNull { channel ->
            channel.epgChannelId?.let { guideRequest(it, channel.name, channel.streamUrl) }
        }
        // Unlike the Xtream branch there is no runCatching here: a throw fails the run, while
        // warnings the executor reports make the outcome partial.
        warnings += epgSyncExecutor.syncPortalGuide(provider, api, requests, onProgress).warnings
    }
    return SyncOutcome(partial = warnings.isNotEmpty(), warnings = warnings)
}

/**
 * A portal whose series section holds no category of its own (only the catch-all) lists its series
 * among its films: one catalog holds both (UNIFIED_VOD); else films and series are SPLIT. A changed
 * layout clears the VOD rows the old one filed.
 */
private suspend fun SyncManager.detectStalkerCatalogLayout(provider: LegacyProvider, api: StalkerProvider, sessionId: Long): CatalogLayout {
    val seriesCategories = api.getSeriesCategories()
    // If the series categories cannot be fetched, a previously known layout is kept; with an
    // UNKNOWN layout the failure falls through to UNIFIED_VOD.
    if (seriesCategories !is Result.Success && provider.catalogLayout != CatalogLayout.UNKNOWN) return provider.catalogLayout
    // For example, series categories holding only the wildcard give UNIFIED_VOD, while a wildcard
    // plus one real category gives SPLIT.
    val layout = if (seriesCategories is Result.Success && seriesCategories.data.any { !api.isWildcardCategory(ContentType.SERIES, it.id) }) {
        CatalogLayout.SPLIT
    } else {
        CatalogLayout.UNIFIED_VOD
    }
    // Also runs when the detection version is still 0, so existing providers are stamped with
    // version 1. The last argument is true only when a known layout changes, not on first
    // detection from UNKNOWN.
    if (provider.catalogLayout != layout || provider.catalogLayoutDetectionVersion == 0) {
        syncFullUpdateLayoutThenClear(
            provider.copy(catalogLayout = layout, catalogLayoutDetectionVersion = 1),
            StalkerCatalogSyncExecutor(this, providerSnapshotRepository, sessionId),
            provider,
            provider.catalogLayout != CatalogLayout.UNKNOWN && provider.catalogLayout != layout
        )
    }
    return layout
}

/**
 * The unified VOD list, category by category (the catch-all left out when the portal has others):
 * its films and series applied as the run's catalog, then each page stored with its entries and the
 * category's hydration record.
 */
private suspend fun SyncManager.syncUnifiedStalkerVod(provider: LegacyProvider, api: StalkerProvider, sessionId: Long) {
    val all = api.getVodCategories().getOrThrow("movie categories")
    // Wildcard categories are dropped, but if that leaves nothing, the full list is kept, so a
    // portal with only the catch-all still syncs.
    val categories = all.filterNot { api.isWildcardCategory(ContentType.MOVIE, it.id) }.ifEmpty { all }
    // All pages of all categories are fetched before anything is applied, so a failed page throws
    // before the catalog changes.
    val pages = categories.associateWith { category -> allPageResults { page -> api.getVodCatalogPage(category.id, page) } }
    val items = pages.values.flatten().flatMap { it.items }
    val movies = items.filterIsInstance<StalkerVodCatalogItem.MovieItem>().map { it.movie.toSyncEntity("") }
    val series = items.filterIsInstance<StalkerVodCatalogItem.SeriesItem>().map { it.series }
    // Only categories that hold at least one series are applied as series categories, retyped as
    // SERIES because they come from the movie listing.
    val seriesCategoryIds = series.mapNotNull { it.categoryId }.toSet()
    applyMovieSection(provider, sessionId, categories, movies)
    applySeriesSection(provider, sessionId, categories.filter { it.id in seriesCategoryIds }.map { it.copy(type = ContentType.SERIES) }, series)
    val database = catalogStore.database
    val coordinator = VodCategoryHydrationCoordinator(
        movieDao, seriesDao, categoryDao, database.vodCatalogEntryDao(), database.movieCategoryHydrationDao(),
        database.seriesCategoryHydrationDao(), database.vodCategoryHydrationDao()
    )
    // One timestamp is used as the attempt time for every page of this run.
    val now = System.currentTimeMillis()
    pages.forEach { (category, results) ->
        val hydration = Ref.ObjectRef<VodCategoryHydrationEntity?>()
        results.forEachIndexed { index, accepted ->
            val pageMovies = accepted.items.filterIsInstance<StalkerVodCatalogItem.MovieItem>().map { it.movie.toSyncEntity("") }
            // Mapped with toSyncEntity so a series with id 0 gets the same name-derived id here as
            // in the staged row.
            val pageSeries = accepted.items.filterIsInstance<StalkerVodCatalogItem.SeriesItem>().map { it.series.toSyncEntity(provider.id) }
            // Position is the item's index within its page, so entries keep the portal's order per
            // page.
            val entries = accepted.items.mapIndexed { position, item ->
                when (item) {
                    is StalkerVodCatalogItem.MovieItem -> VodCatalogEntryEntity(provider.id, category.id, accepted.page, position, ContentType.MOVIE, item.movie.streamId)
                    is StalkerVodCatalogItem.SeriesItem -> VodCatalogEntryEntity(provider.id, category.id, accepted.page, position, ContentType.SERIES, item.series.toSyncEntity(provider.id).seriesId)
                }
            }
            // boundaryReconciled is true only for the last fetched page of the category. The
            // fingerprint joins each entry's type initial and item id, for example "M5,S9" for
            // movie 5 then series 9, and stores the hash of that string as text.
            coordinator.hydrateUnifiedVodCategoryPage(
                provider.id, pageMovies, pageSeries, category.id, accepted, entries, hydration,
                boundaryReconciled = index == results.lastIndex, attemptAt = now, truncated = false, terminationReason = null,
                pageFingerprint = entries.joinToString(",") { "${it.contentType.name[0]}${it.itemId}" }.hashCode().toString()
            )
        }
    }
}

private suspend fun SyncManager.syncM3uCatalog(
    provider: LegacyProvider,
    sessionId: Long,
    onProgress: (String) -> Unit
): SyncOutcome {
    progress(provider.id, onProgress, "Downloading playlist...")
    val classification = catalogStore.m3uClassificationDao
    // Takes the current value of the preference flow; VOD classification is on unless this
    // provider is in the disabled set.
    val classifyVod = provider.id !in preferencesRepository.m3uVodClassificationDisabledProviders.first()
    val playlist = m3uImporter.read(
        provider.id, provider.serverUrl, onProgress,
        classification.getOverrides(provider.id).associateBy { it.streamId }, classification.getRules(provider.id).associateBy { it.categoryId },
        classifyVod
    )
    val warnings = playlist.warnings.toMutableList()
    catalogStore.stageChannels(provider.id, sessionId, playlist.channels)
    // The live step is built and invoked at once with an empty callback, after its channels are
    // staged.
    ApplyStagedLiveCatalogStep(playlist.liveCategories, catalogStore, provider.id, sessionId) {}()
    emitSectionProgress(provider.id, Section.LIVE, 1, SECTION_COUNT, "Live TV", playlist.channels.size)
    catalogStore.stageMovies(provider.id, sessionId, playlist.movies)
    catalogStore.applyStagedMovieCatalog(playlist.movieCategories, provider.id, sessionId) {}
    emitSectionProgress(provider.id, Section.VOD, 2, SECTION_COUNT, "Movies", playlist.movies.size)
    // The entries the user filed as series episodes.
    catalogStore.stageSeries(provider.id, sessionId, playlist.series)
    catalogStore.applyStagedSeriesCatalog(playlist.seriesCategories, provider.id, sessionId) {}
    // Episodes are replaced outright rather than staged, so they do not depend on the session id.
    catalogStore.replaceEpisodes(provider.id, playlist.episodes)
    emitSectionProgress(provider.id, Section.SERIES, 3, SECTION_COUNT, "Series", playlist.series.size)
    // A playlist files its movies and series under the same groups: one catalog holds both.
    if (provider.catalogLayout == CatalogLayout.UNKNOWN) {
        providerDao.getById(provider.id)?.let { providerDao.update(it.copy(catalogLayout = CatalogLayout.UNIFIED_VOD)) }
    }
    // Only the playlist header's first guide URL is used; with none, no guide is loaded.
    val guideUrl = playlist.header?.tvgUrls?.firstOrNull()
    if (guideUrl != null && shouldSyncEpgUpfront(provider)) {
        progress(provider.id, onProgress, "Loading guide...")
        runCatching { epgSyncExecutor.requireResult(epgSyncExecutor.epgRepository.refreshEpg(provider.id, guideUrl), "Failed to refresh EPG") }
            .onFailure { warnings += "EPG could not be loaded: ${sanitizeThrowableMessage(it)}" }
    }
    return SyncOutcome(partial = warnings.isNotEmpty(), warnings = warnings)
}

private suspend fun SyncManager.syncJellyfinCatalog(
    provider: LegacyProvider,
    sessionId: Long,
    only: ContentType?,
    onProgress: (String) -> Unit
): SyncOutcome {
    val jellyfin = jellyfinClient
    progress(provider.id, onProgress, "Signing in...")
    val session = jellyfinSession(provider)
    val libraries = jellyfin.getLibraries(session).getOrThrow("libraries")
    // Libraries of any other collection type are ignored.
    val movieLibraries = libraries.filter { it.collectionType == "movies" }
    val showLibraries = libraries.filter { it.collectionType == "tvshows" }
    // Pages through one library's items of the given Jellyfin item type.
    suspend fun items(libraryId: String, type: String) = allJellyfinItems { start -> jellyfin.getItems(session, libraryId, type, start) }
    if (only == null || only == ContentType.MOVIE) {
        progress(provider.id, onProgress, "Loading movies...")
        val movies = movieLibraries.flatMap { library ->
            items(library.id, "Movie").map { item ->
                MovieEntity(
                    providerId = provider.id, streamId = stableId(item.id), name = item.name,
                    streamUrl = jellyfin.streamUrl(session, item.id), year = item.productionYear?.toString(),
                    rating = item.communityRating ?: 0f, categoryId = stableId(library.id), containerExtension = item.container
                )
            }
        }
        applyMovieSection(provider, sessionId, movieLibraries.map { Category(stableId(it.id), it.name, ContentType.MOVIE) }, movies)
    }
    if (only == null || only == ContentType.SERIES) {
        progress(provider.id, onProgress, "Loading series...")
        val series = showLibraries.flatMap { library ->
            items(library.id, "Series").map { item ->
                Series(id = stableId(item.id), providerId = provider.id, name = item.name, rating = item.communityRating ?: 0f, categoryId = stableId(library.id))
            }
        }
        applySeriesSection(provider, sessionId, showLibraries.map { Category(stableId(it.id), it.name, ContentType.SERIES) }, series)
    }
    // Jellyfin adds no live section, guide or warnings, so the outcome is never partial.
    return SyncOutcome()
}

private suspend fun SyncManager.applyMovieSection(
    provider: LegacyProvider,
    sessionId: Long,
    categories: List<Category>,
    movies: List<MovieEntity>
) {
    // Duplicate stream ids keep their first row, and every row is given this provider's id before
    // staging.
    catalogStore.stageMovies(provider.id, sessionId, movies.distinctBy { it.streamId }.map { it.copy(providerId = provider.id) })
    catalogStore.applyStagedMovieCatalog(categories.toSyncEntities(provider.id), provider.id, sessionId) {}
    emitSectionProgress(provider.id, Section.VOD, 2, SECTION_COUNT, "Movies", movies.size)
}

private suspend fun SyncManager.applySeriesSection(
    provider: LegacyProvider,
    sessionId: Long,
    categories: List<Category>,
    series: List<Series>
) {
    // Deduplication happens after id fallback, so two series with id 0 and the same name become
    // one row.
    val rows = series.map { it.toSyncEntity(provider.id) }.distinctBy { it.seriesId }
    catalogStore.stageSeries(provider.id, sessionId, rows)
    catalogStore.applyStagedSeriesCatalog(categories.toSyncEntities(provider.id), provider.id, sessionId) {}
    emitSectionProgress(provider.id, Section.SERIES, 3, SECTION_COUNT, "Series", rows.size)
}

/**
 * Flattens the items of every page that allPageResults fetched.
 */
private suspend fun <T> allPages(fetch: suspend (Int) -> com.bririro.domain.model.Result<com.bririro.data.remote.stalker.StalkerPagedResult<T>>): List<T> =
    allPageResults(fetch).flatMap { it.items }

private suspend fun <T> allPageResults(
    fetch: suspend (Int) -> com.bririro.domain.model.Result<com.bririro.data.remote.stalker.StalkerPagedResult<T>>
): List<com.bririro.data.remote.stalker.StalkerPagedResult<T>> {
    val pages = ArrayList<com.bririro.data.remote.stalker.StalkerPagedResult<T>>()
    // Pages are numbered from 1.
    var page = 1
    while (true) {
        val result = fetch(page).getOrThrow("page $page")
        pages += result
        // Stops at the reported last page or at the first empty page. For example, totalPages 3
        // fetches pages 1, 2 and 3, while totalPages 0 stops after page 1. Any failed page throws
        // and the pages collected so far are lost.
        if (page >= result.totalPages || result.items.isEmpty()) return pages
        page++
    }
}

private suspend fun allJellyfinItems(
    fetch: suspend (Int) -> com.bririro.domain.model.Result<com.bririro.data.remote.jellyfin.JellyfinItemsPage>
): List<com.bririro.data.remote.jellyfin.JellyfinItem> {
    val items = ArrayList<com.bririro.data.remote.jellyfin.JellyfinItem>()
    while (true) {
        // The start index is the number of items collected so far. For example, a total of 250 in
        // pages of 100 fetches from 0, 100 and 200.
        val page = fetch(items.size).getOrThrow("library items")
        items += page.items
        // An empty page ends the loop even if the reported total is not reached.
        if (page.items.isEmpty() || items.size >= page.totalRecordCount) return items
    }
}

/**
 * A positive id that stays the same for the same text across syncs.
 */
internal fun stableId(key: String): Long = UUID.nameUUIDFromBytes(key.toByteArray()).mostSignificantBits and Long.MAX_VALUE

/**
 * providerOrder is the category's index in the given list, so the server's order is kept.
 */
private fun List<Category>.toSyncEntities(providerId: Long) = mapIndexed { index, category ->
    CategoryEntity(
        categoryId = category.id, name = category.name, type = category.type, providerId = providerId,
        providerOrder = index, isAdult = category.isAdult
    )
}

internal fun Channel.toSyncEntity() = ChannelEntity(
    providerId = providerId, streamId = streamId, name = name, streamUrl = streamUrl, number = number, logoUrl = logoUrl,
    categoryId = categoryId, epgChannelId = epgChannelId, isAdult = isAdult, catchUpSupported = catchUpSupported,
    catchUpDays = catchUpDays
)

/**
 * An empty streamUrl argument keeps the movie's existing URL.
 */
internal fun Movie.toSyncEntity(streamUrl: String) = MovieEntity(
    providerId = providerId, streamId = streamId, name = name, streamUrl = streamUrl.ifEmpty { this.streamUrl }, posterUrl = posterUrl, year = year,
    rating = rating, tmdbId = tmdbId, categoryId = categoryId, containerExtension = containerExtension, isAdult = isAdult, addedAt = addedAt
)

internal fun Series.toSyncEntity(providerId: Long) = SeriesEntity(
    providerId = providerId, seriesId = id.takeIf { it != 0L } ?: stableId(name), name = name, posterUrl = posterUrl,
    categoryId = categoryId, genre = genre, releaseDate = releaseDate, rating = rating, tmdbId = tmdbId, isAdult = isAdult
)

/**
 * The provider's own guide alone, as the background EPG mode loads it after the catalog.
 */
internal suspend fun SyncManager.syncProviderGuide(provider: LegacyProvider, onProgress: (String) -> Unit): ProviderGuideSyncResult {
    // Xtream and M3U refresh the guide and then return the provider's stored program count;
    // Stalker returns the portal sync result directly.
    when (provider.type) {
        ProviderType.XTREAM_CODES -> epgSyncExecutor.refreshXtreamEpg(provider, createXtreamSyncProvider(provider, false, false).xmltvUrl())
        // The playlist is read again without overrides, rules or classification flag; with no
        // header guide URL nothing is refreshed.
        ProviderType.M3U -> m3uImporter.read(provider.id, provider.serverUrl, onProgress).header?.tvgUrls?.firstOrNull()?.let { url ->
            epgSyncExecutor.requireResult(epgSyncExecutor.epgRepository.refreshEpg(provider.id, url), "Failed to refresh EPG")
        }
        ProviderType.STALKER_PORTAL -> {
            val requests = catalogStore.catalogSyncDao.getChannels(provider.id).mapNotNull { channel ->
                channel.epgChannelId?.let { guideRequest(it, channel.name, channel.streamUrl) }
            }
            return epgSyncExecutor.syncPortalGuide(provider, createStalkerSyncProvider(provider), requests, onProgress)
        }
        // Jellyfin has no guide step, so only the existing program count is returned.
        ProviderType.JELLYFIN -> Unit
    }
    return ProviderGuideSyncResult(programDao.countByProvider(provider.id))
}

/**
 * The item id comes from the channel's internal stream URL when it parses; otherwise the channel
 * key is used again.
 */
private fun guideRequest(channelKey: String, channelName: String, streamUrl: String) = ProviderEpgSyncExecutor.StalkerGuideRequest(
    channelKey, channelName, StalkerUrlFactory.parseInternalStreamUrl(streamUrl)?.itemId ?: channelKey
)
