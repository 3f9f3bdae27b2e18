/*
 * Serves a provider's series catalog from the local database, filtered by the parental control
 * level and, for previews, shaped by the duplicate handling preference. Details are fetched by
 * provider type. Jellyfin seasons are read live from the server through jellyfinSeasons, M3U
 * seasons come from stored episodes, and Xtream and Stalker seasons come from typed clients built
 * from the provider snapshot. SyncManager is injected as a javax.inject.Provider and fetched only
 * when a Jellyfin series is opened. Episode stream info prefers the stored episode row.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.EpisodeDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SeriesCategoryHydrationDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.provider.TypedProviderClientFactory
import com.bririro.data.sync.SyncManager
import com.bririro.data.util.SeriesPresentationSettings
import com.bririro.data.util.buildPresentedSeries
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Season
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.StreamType
import com.bririro.domain.model.VodCategoryHydration
import com.bririro.domain.model.XtreamConfig
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.bririro.domain.repository.SeriesRepository
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

@Singleton
class SeriesRepositoryImpl @Inject constructor(
    internal val seriesDao: SeriesDao,
    private val episodeDao: EpisodeDao,
    private val categoryDao: CategoryDao,
    internal val providerDao: ProviderDao,
    internal val seriesCategoryHydrationDao: SeriesCategoryHydrationDao,
    internal val preferencesRepository: PreferencesRepository,
    internal val providerSnapshotRepository: ProviderSnapshotRepository,
    internal val clients: TypedProviderClientFactory,
    private val syncManager: Provider<SyncManager>
) : SeriesRepository {
    /**
     * Category hydration started from a browse or preview runs here, past the collector's life.
     */
    internal val hydrationScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Unlike movie categories, series categories pass through the parental level and re-emit when
     * either the rows or the level change.
     */
    override fun getCategories(providerId: Long): Flow<List<Category>> =
        combine(categoryDao.getByProviderAndType(providerId, ContentType.SERIES.name), preferencesRepository.parentalControlLevel) { rows, level ->
            SeriesCategoryFilter()(rows, level)
        }

    override fun getCategoryItemCounts(providerId: Long): Flow<Map<Long, Int>> =
        CategoryItemCountsFlow(seriesDao.getCategoryCounts(providerId))

    override fun getLibraryCount(providerId: Long): Flow<Int> = seriesDao.getCount(providerId)

    override fun getSeriesByIds(ids: List<Long>): Flow<List<Series>> {
        // An empty id list gives a single empty emission without running a query.
        if (ids.isEmpty()) return flowOf(emptyList())
        // Output follows the order of ids. Missing ids are dropped and repeated ids are repeated.
        return seriesDao.getBrowseByIds(ids).map { rows ->
            val byId = rows.associateBy { it.id }
            ids.mapNotNull { byId[it]?.toDomain() }
        }
    }

    /**
     * An empty id list returns at once without a query.
     */
    override suspend fun getSeriesByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<Series> =
        if (tmdbIds.isEmpty()) emptyList() else seriesDao.getByTmdbIds(providerId, tmdbIds).map { it.toDomain() }

    /** A title's uploads show as one entry, as in the Series screen's rows. */
    override fun getSeriesByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<Series>> =
        combine(visibleTo(seriesDao.getByCategoryPreview(providerId, categoryId, limit)), seriesPresentationSettingsFlow) { series, settings ->
            buildPresentedSeries(series, settings)
        }

    override fun getCategoryPreviewRows(
        providerId: Long,
        categoryIds: List<Long>,
        limitPerCategory: Int
    ): Flow<Map<Long, List<Series>>> = preferencesRepository.parentalControlLevel.flatMapLatest { level ->
        channelFlow {
            // flatMapLatest restarts the producer whenever the parental level changes. Categories
            // are read once per run and filtered to those in categoryIds.
            val wanted = categoryIds.toSet()
            val categories = categoryDao.getByProviderAndTypeSync(providerId, ContentType.SERIES.name).filter { it.categoryId in wanted }
            // The producer is invoked with this channelFlow scope, so it sends its rows into this
            // flow.
            CategoryPreviewRowsProducer(this@SeriesRepositoryImpl, providerId, categories, limitPerCategory, level)(this)
        }
    }

    /**
     * The limit counts presented entries, so duplicate uploads of a title take one place.
     */
    override fun getTopRatedPreview(providerId: Long, limit: Int): Flow<List<Series>> =
        combine(
            TopRatedPreviewFlow.series(visibleRows(seriesDao.getTopRated(providerId, limit * PREVIEW_POOL_FACTOR))),
            seriesPresentationSettingsFlow
        ) { series, settings -> TopRatedPreviewLimiter.present(series, settings, limit) }

    /**
     * Fresh rows get the parental filter inline through FreshPreviewProtectedFilter rather than
     * visibleRows. With limit 10, 30 rows are read, and FreshPreviewDeduplicate then cuts the
     * result to 10 presented entries.
     */
    override fun getFreshPreview(providerId: Long, limit: Int): Flow<List<Series>> =
        combine(
            FreshPreviewMapFlow<List<Series>>(
                combine(seriesDao.getFresh(providerId, limit * PREVIEW_POOL_FACTOR), preferencesRepository.parentalControlLevel) { entities, level ->
                    FreshPreviewProtectedFilter()(entities, level)
                }
            ),
            seriesPresentationSettingsFlow
        ) { series, settings -> FreshPreviewDeduplicate(limit)(series, settings) }

    /**
     * Series whose name contains the trimmed query, ranked by how well the name matches.
     */
    override fun searchSeries(providerId: Long, query: String): Flow<List<Series>> {
        // A query of only spaces counts as empty. The trimmed text is used for both matching and
        // ranking.
        val normalizedSearch = query.trim()
        if (normalizedSearch.isEmpty()) return flowOf(emptyList())
        // At most SEARCH_LIMIT (500) rows are read before the parental filter and ranking.
        return SeriesSearchRankFlow(visibleRows(seriesDao.searchByName(providerId, normalizedSearch, SEARCH_LIMIT)), normalizedSearch)
    }

    override fun observeCategoryHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?> =
        CategoryHydrationFlow(seriesCategoryHydrationDao.observe(providerId, categoryId))

    /**
     * The address the provider's catalog gave the episode; a portal's is its internal stream URL,
     * which playback resolves through the portal's link.
     */
    override suspend fun getEpisodeStreamInfo(episode: Episode): Result<StreamInfo> {
        // The provider is checked first, so a deleted provider gets its own message.
        providerDao.getById(episode.providerId)
            ?: return Result.error("The episode's provider no longer exists")
        // When there is no stored row for episode.id, the episode passed in supplies the address
        // and title.
        val stored = episodeDao.getById(episode.id)?.toDomain() ?: episode
        val extension = stored.containerExtension
        val url = stored.streamUrl
        // A blank address is an error, never a StreamInfo with an empty URL.
        if (url.isBlank()) return Result.error("The episode has no stream address")
        return Result.success(
            StreamInfo(
                url = url,
                title = stored.title,
                containerExtension = extension,
                streamType = StreamType.fromContainerExtension(extension)
            )
        )
    }

    /**
     * An Xtream series' episodes come from the panel's series info, a portal's from its series
     * list, a Jellyfin show's from its server, keyed to the stored row, an M3U series' from the
     * stored episodes; other providers' series open without seasons.
     */
    override suspend fun getSeriesDetails(providerId: Long, seriesId: Long): Result<Series> {
        // A series that belongs to another provider is reported as not found.
        val series = seriesDao.getById(seriesId)?.takeIf { it.providerId == providerId }
            ?: return Result.error("Series not found")
        // A missing provider matches neither branch below and falls through to the snapshot
        // lookup.
        val provider = providerDao.getById(providerId)
        if (provider?.type == ProviderType.JELLYFIN) {
            // series.seriesId is passed as the remote id and seriesId as the local one. Any
            // exception thrown becomes an error result, with the exception's message or a fixed
            // text.
            return runCatching { jellyfinSeasons(syncManager.get(), provider.toDomain(), series.seriesId, seriesId) }
                .fold({ Result.success(series.toDomain().copy(seasons = it)) }, { Result.error(it.message ?: "The server's episodes could not be read", it) })
        }
        if (provider?.type == ProviderType.M3U) {
            // An M3U series holds the playlist entries the user filed as its episodes.
            val seasons = episodeDao.getBySeries(seriesId).map { it.toDomain() }.groupBy { it.seasonNumber }
                .map { (number, episodes) -> Season(number, episodes) }
            return Result.success(series.toDomain().copy(seasons = seasons))
        }
        // With no snapshot, or a configuration that is neither Xtream nor Stalker, the series is
        // returned without seasons.
        val seasons = when (val config = providerSnapshotRepository.getSnapshot(providerId)?.configuration) {
            is XtreamConfig -> clients.createXtream(providerId, config).getSeriesInfo(series.seriesId)
            is StalkerConfig -> clients.createStalker(providerId, config).getSeriesSeasons(series.seriesId)
            else -> return Result.success(series.toDomain())
        }
        // Every episode's seriesId is set to the local seriesId, so episodes point at the stored
        // row. An error keeps only its message. Any other result kind returns the series without
        // seasons.
        return when (seasons) {
            is Result.Success -> Result.success(
                series.toDomain().copy(
                    seasons = seasons.data.map { season -> season.copy(episodes = season.episodes.map { it.copy(seriesId = seriesId) }) }
                )
            )
            is Result.Error -> Result.error(seasons.message)
            else -> Result.success(series.toDomain())
        }
    }

    /**
     * Each read of this property builds a new Flow from the current preference flow.
     */
    internal val seriesPresentationSettingsFlow: Flow<SeriesPresentationSettings>
        get() = preferencesRepository.vodDuplicateHandlingMode.map { SeriesPresentationSettings(it) }

    /**
     * From parental control level 3 upwards, protected rows are left out.
     */
    private fun visibleRows(rows: Flow<List<SeriesBrowseEntity>>): Flow<List<SeriesBrowseEntity>> =
        combine(rows, preferencesRepository.parentalControlLevel) { entities, level ->
            TopRatedPreviewFilter().filter(entities, level)
        }

    private fun visibleTo(rows: Flow<List<SeriesBrowseEntity>>): Flow<List<Series>> =
        SeriesBrowseDomainFlow(visibleRows(rows))

    private companion object {
        // Caps how many rows a name search reads.
        const val SEARCH_LIMIT = 500
        // A preview of limit n reads n × 3 rows before duplicates and hidden rows are removed.
        const val PREVIEW_POOL_FACTOR = 3
    }
}

/**
 * Series are searched by name.
 */
internal object SeriesBrowseSearchSelector : (Series) -> String {
    /**
     * Returns the name unchanged, without trimming or case folding.
     */
    override fun invoke(series: Series): String = series.name
}
