/*
 * Serves a provider's movie catalog from the local database: categories, counts, browse rows,
 * previews, search, details and stream addresses. Most reads are MovieDao Flows combined with the
 * parental control level. Previews are also combined with the duplicate handling preference, so
 * screens re-emit when rows or preferences change. Preview queries fetch PREVIEW_POOL_FACTOR times
 * the limit, and the limit is then applied to presented entries. Related content takes one
 * snapshot each of the category preview and search flows and ranks them with buildRelatedContent's
 * scoring.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.MovieCategoryHydrationDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.util.MoviePresentationSettings
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.StreamType
import com.bririro.domain.model.VodCategoryHydration
import com.bririro.data.provider.TypedProviderClientFactory
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.ProviderSnapshotRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

@Singleton
class MovieRepositoryImpl @Inject constructor(
    internal val movieDao: MovieDao,
    private val categoryDao: CategoryDao,
    internal val providerDao: ProviderDao,
    internal val movieCategoryHydrationDao: MovieCategoryHydrationDao,
    internal val preferencesRepository: PreferencesRepository,
    internal val providerSnapshotRepository: ProviderSnapshotRepository? = null,
    internal val clients: TypedProviderClientFactory? = null
) : MovieRepository {
    /**
     * Category hydration started from a browse or preview runs here, past the collector's life.
     */
    internal val hydrationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * These categories are not passed through the parental control level, unlike the series
     * categories in SeriesRepositoryImpl.
     */
    override fun getCategories(providerId: Long): Flow<List<Category>> =
        categoryDao.getByProviderAndType(providerId, ContentType.MOVIE.name).map { rows -> rows.map { it.toDomain() } }

    override fun getCategoryItemCounts(providerId: Long): Flow<Map<Long, Int>> =
        CategoryItemCountsFlow(movieDao.getCategoryCounts(providerId))

    override fun getLibraryCount(providerId: Long): Flow<Int> = movieDao.getCount(providerId)

    override suspend fun getMovie(id: Long): Movie? = movieDao.getById(id)?.toDomain()

    override fun getMoviesByIds(ids: List<Long>): Flow<List<Movie>> {
        // An empty id list gives a single empty emission without running a query.
        if (ids.isEmpty()) return flowOf(emptyList())
        // The result follows the order of ids, not the DAO's order. Ids with no row are dropped,
        // and a repeated id repeats the movie: ids [5, 2, 5] with rows for 2 and 5 give movies 5,
        // 2, 5.
        return movieDao.getBrowseByIds(ids).map { rows ->
            val byId = rows.associateBy { it.id }
            ids.mapNotNull { byId[it]?.toDomain() }
        }
    }

    /**
     * An empty id list returns at once without a query.
     */
    override suspend fun getMoviesByTmdbIds(providerId: Long, tmdbIds: List<Long>): List<Movie> =
        if (tmdbIds.isEmpty()) emptyList() else movieDao.getByTmdbIds(providerId, tmdbIds).map { it.toDomain() }

    /**
     * The limit goes into the query before parental filtering, so fewer than limit movies can come
     * out.
     */
    override fun getMoviesByCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<Movie>> =
        visibleTo(movieDao.getByCategoryPreview(providerId, categoryId, limit))

    override fun getCategoryPreviewRows(
        providerId: Long,
        categoryIds: List<Long>,
        limitPerCategory: Int
    ): Flow<Map<Long, List<Movie>>> = preferencesRepository.parentalControlLevel.flatMapLatest { level ->
        channelFlow {
            // flatMapLatest cancels this producer and starts a new one whenever the parental level
            // changes. Categories are read once per run, and only those whose id is in categoryIds
            // are handed on.
            val wanted = categoryIds.toSet()
            val categories = categoryDao.getByProviderAndTypeSync(providerId, ContentType.MOVIE.name).filter { it.categoryId in wanted }
            produceCategoryPreviewRows(this@MovieRepositoryImpl, providerId, categories, limitPerCategory, level)
        }
    }

    /**
     * The limit counts presented entries, so duplicate uploads of a title take one place.
     */
    override fun getTopRatedPreview(providerId: Long, limit: Int): Flow<List<Movie>> =
        combine(
            TopRatedPreviewFlow.movies(visibleRows(movieDao.getTopRated(providerId, limit * PREVIEW_POOL_FACTOR))),
            moviePresentationSettingsFlow
        ) { movies, settings -> TopRatedPresentationLimiter(limit).limit(movies, settings) }

    /**
     * This follows the same pipeline as the top-rated preview, but over the fresh rows. For limit
     * 10, it reads 30 rows, drops those hidden by parental control, and
     * TopRatedPresentationLimiter then cuts the result to 10 presented entries.
     */
    override fun getFreshPreview(providerId: Long, limit: Int): Flow<List<Movie>> =
        combine(
            TopRatedPreviewFlow.movies(visibleRows(movieDao.getFresh(providerId, limit * PREVIEW_POOL_FACTOR))),
            moviePresentationSettingsFlow
        ) { movies, settings -> TopRatedPresentationLimiter(limit).limit(movies, settings) }

    /**
     * Movies whose name contains the trimmed query, ranked by how well the name matches.
     */
    override fun searchMovies(providerId: Long, query: String): Flow<List<Movie>> {
        // A query of only spaces counts as empty. The trimmed text is used both for the DAO match
        // and for ranking.
        val normalizedSearch = query.trim()
        if (normalizedSearch.isEmpty()) return flowOf(emptyList())
        // At most SEARCH_LIMIT (500) rows are fetched, and the parental filter and ranking apply
        // only to those.
        val rows = visibleRows(movieDao.searchByName(providerId, normalizedSearch, SEARCH_LIMIT))
        // Each DAO or parental level emission produces a freshly ranked list.
        return flow { rows.collect(RankedMovieSearchCollector(this, normalizedSearch)) }
    }

    /**
     * Emits null while there is no hydration row for the category.
     */
    override fun observeCategoryHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?> =
        movieCategoryHydrationDao.observe(providerId, categoryId).map { it?.toDomainHydration() }

    /**
     * The stored movie, with the variants the list screen already knew about.
     */
    override suspend fun getMovieDetails(
        providerId: Long,
        movieId: Long,
        presentationHint: MovieDetailPresentationHint?
    ): Result<Movie> {
        // A movie that belongs to another provider is reported as not found, so a movie id cannot
        // be read through the wrong provider.
        val movie = movieDao.getById(movieId)?.takeIf { it.providerId == providerId }?.toDomain()
            ?: return Result.error("Movie not found")
        // The hint replaces only the grouping fields (logicalGroupId, variants,
        // duplicateConfidence); all other fields stay as stored.
        return Result.success(
            presentationHint?.let { hint ->
                movie.copy(
                    logicalGroupId = hint.logicalGroupId,
                    variants = hint.variants,
                    duplicateConfidence = hint.duplicateConfidence
                )
            } ?: movie
        )
    }

    /**
     * The address the provider's catalog gave the movie; a portal's is its internal stream URL,
     * which playback resolves through the portal's link.
     */
    override suspend fun getStreamInfo(movie: Movie): Result<StreamInfo> {
        // The provider is checked first, so a deleted provider gets its own message instead of
        // "Movie not found".
        providerDao.getById(movie.providerId)
            ?: return Result.error("The movie's provider no longer exists")
        // The stored row is read again by id, so the address comes from the database and not from
        // the Movie passed in.
        val stored = movieDao.getById(movie.id) ?: return Result.error("Movie not found")
        // A blank stored address is an error, never a StreamInfo with an empty URL.
        if (stored.streamUrl.isBlank()) return Result.error("The movie has no stream address")
        return Result.success(
            StreamInfo(
                url = stored.streamUrl,
                title = stored.name,
                containerExtension = stored.containerExtension,
                streamType = StreamType.fromContainerExtension(stored.containerExtension)
            )
        )
    }

    /**
     * The release year, or 0 when the movie has none.
     */
    internal fun movieReleaseScore(movie: Movie): Int = movie.year?.trim()?.take(4)?.toIntOrNull() ?: 0

    /**
     * The candidates most like targetMovie first: those sharing more title words with it, then
     * those of its category; ties go to the better rated, then the later released, then by name.
     */
    internal fun buildRelatedContent(targetMovie: Movie, candidates: List<Movie>, limit: Int): List<Movie> {
        // Example: the target "The Dark Knight" has the words {the, dark, knight}. "The Dark
        // Knight Rises" shares 3 words, scoring 6, plus 1 if it has the same category, for 7.
        // "Dark Water" shares one word and scores 2.
        val targetWords = relatedTitleWords(targetMovie.name)
        return candidates
            .map { candidate ->
                val sharedWords = relatedTitleWords(candidate.name).count { it in targetWords }
                // A null category never matches, even when both movies have none.
                val sameCategory = if (candidate.categoryId != null && candidate.categoryId == targetMovie.categoryId) 1 else 0
                // A shared word counts twice as much as a shared category, so one shared word
                // outranks the category match alone.
                candidate to (sharedWords * 2 + sameCategory) as Comparable<*>
            }
            .sortedWith(
                RecommendationPairNameTieBreaker(
                    RecommendationPairReleaseTieBreaker(
                        RecommendationPairRatingTieBreaker(RelatedContentScoreDescendingComparator<Movie>()),
                        this
                    )
                )
            )
            .take(limit)
            .map { it.first }
    }

    override suspend fun getRelatedContent(movie: Movie, limit: Int): List<Movie> {
        // Without a category, the category pool is empty. first() takes one snapshot of each flow,
        // so the result does not update later. The search uses the movie's full name.
        val byCategory = movie.categoryId?.let { getMoviesByCategoryPreview(movie.providerId, it, limit * PREVIEW_POOL_FACTOR).first() }.orEmpty()
        // The movies whose title holds this one's (its sequels) join those of its category.
        return RelatedContentCombiner(this, movie, limit, movie.id, moviePresentationSettingsFlow.first().duplicateHandlingMode).combine(byCategory, searchMovies(movie.providerId, movie.name).first())
    }

    /**
     * Names are split on every run of characters that are neither letters nor digits, and words of
     * two characters or fewer are dropped. "Spider-Man: No Way Home" gives {spider, man, way,
     * home}.
     */
    private fun relatedTitleWords(name: String): Set<String> =
        name.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length > 2 }.toSet()

    /**
     * Each read of this property builds a new Flow from the current preference flow.
     */
    internal val moviePresentationSettingsFlow: Flow<MoviePresentationSettings>
        get() = preferencesRepository.vodDuplicateHandlingMode.map { MoviePresentationSettings(it) }

    /**
     * From parental control level 3 upwards, protected rows are left out.
     */
    private fun visibleRows(rows: Flow<List<MovieBrowseEntity>>): Flow<List<MovieBrowseEntity>> =
        combine(rows, preferencesRepository.parentalControlLevel) { entities, level ->
            TopRatedPreviewFilter().filter(entities, level)
        }

    /**
     * Applies the parental filter, then maps the remaining rows to Movie.
     */
    private fun visibleTo(rows: Flow<List<MovieBrowseEntity>>): Flow<List<Movie>> =
        VisibleMoviesFlow(visibleRows(rows))

    /**
     * Any lastStatus other than "SUCCESS" or "TRUNCATED" counts as no successful sync.
     * usedStaleData is true whenever at least one item is stored.
     */
    private fun MovieCategoryHydrationEntity.toDomainHydration(): VodCategoryHydration = VodCategoryHydration(
        lastSuccessfulPage = lastSuccessfulPage,
        totalPages = totalPages,
        advertisedTotalItems = advertisedTotalItems,
        advertisedTotalPages = advertisedTotalPages,
        itemCount = itemCount,
        isComplete = isComplete,
        isTruncated = lastStatus == "TRUNCATED",
        usedStaleData = itemCount > 0,
        hasSuccessfulSync = lastStatus == "SUCCESS" || lastStatus == "TRUNCATED",
        lastError = lastError,
        pageSize = pageSize
    )

    private companion object {
        // Caps how many rows a name search reads.
        const val SEARCH_LIMIT = 500
        // A preview of limit n reads n × 3 rows, so that duplicates and hidden rows can drop out
        // while still leaving room to fill the limit.
        const val PREVIEW_POOL_FACTOR = 3
    }
}
