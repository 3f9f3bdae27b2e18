/*
 * Copies the favorites of the linked Trakt account into local favorites for the active provider.
 * importToLocal runs under a mutex on the IO dispatcher. It first checks incognito mode and the
 * connected username, then pages through each favorite type from the source, collecting identities
 * into an ordered set. Next it looks up the provider's movies and series by TMDB id and adds a
 * local favorite for each match that is not already present. Between steps it rechecks that the
 * same account is still connected and incognito is still off; any failure returns a Failure that
 * carries how many favorites were added before it.
 */
package com.bririro.data.trakt

import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktFavoriteFailure
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteImportResult
import com.bririro.domain.trakt.TraktFavoriteImporter
import com.bririro.domain.trakt.TraktFavoritePageResult
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktFavoritesSource

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class TraktFavoriteImporterService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktFavoritesSource,
    private val history: PlaybackHistoryRepository,
    private val providers: ProviderRepository,
    private val movies: MovieRepository,
    private val series: SeriesRepository,
    private val favorites: FavoriteRepository
) : TraktFavoriteImporter {
    /**
     * Serializes imports so two calls never interleave page reads or favorite writes; a second
     * caller suspends until the first one finishes.
     */
    private val mutex = Mutex()
    private companion object {
        // Upper bound on pages read per favorite type; reaching it while a page still reports more
        // ends the import with READ_LIMIT instead of looping on.
        const val MAX_PAGES = 50
    }

    override suspend fun importToLocal(): TraktFavoriteImportResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            var imported = 0
            try {
                if (history.isIncognitoModeEnabled()) return@withContext fail(TraktFavoriteFailure.INCOGNITO)
                // The account is loaded only when the current state says disconnected, and the
                // username is then read again from the state.
                if (!account.state.value.connected) account.load()
                val username = account.state.value.takeIf { it.connected }?.username ?: return@withContext fail(TraktFavoriteFailure.DISCONNECTED)
                val provider = providers.getActiveProvider().first() ?: return@withContext fail(TraktFavoriteFailure.NO_ACTIVE_PROVIDER)
                // The linked set drops identities repeated across pages while keeping arrival
                // order, which is also the order in which favorites are added later.
                val favoriteIdentities = linkedSetOf<TraktFavoriteIdentity>()
                var malformed = 0
                TraktFavoriteType.entries.forEach { type ->
                    var page = 1
                    while (true) {
                        // Rechecked before every page so that a logout or account switch during
                        // the import stops further reads.
                        if (!sameAccount(username)) return@withContext fail(TraktFavoriteFailure.ACCOUNT_CHANGED)
                        if (history.isIncognitoModeEnabled()) return@withContext fail(TraktFavoriteFailure.INCOGNITO)
                        when (val result = source.favorites(type, page)) {
                            is TraktFavoritePageResult.Success -> {
                                // A page numbered differently from the one requested, or holding
                                // an identity of another type, is treated as a failed request.
                                if (result.page.page != page || result.page.identities.any { it.type != type }) {
                                    return@withContext fail(TraktFavoriteFailure.REQUEST_FAILED)
                                }
                                favoriteIdentities += result.page.identities
                                // skippedItems from every page are summed and reported as skipped
                                // in the result.
                                malformed += result.page.skippedItems
                                if (!result.page.hasMore) break
                                // With MAX_PAGES at 50, page 50 with hasMore true fails, while
                                // page 50 with hasMore false breaks out first and succeeds.
                                if (page == MAX_PAGES) return@withContext fail(TraktFavoriteFailure.READ_LIMIT)
                                page++
                            }
                            TraktFavoritePageResult.Disconnected -> return@withContext fail(TraktFavoriteFailure.DISCONNECTED)
                            TraktFavoritePageResult.Failed -> return@withContext fail(TraktFavoriteFailure.REQUEST_FAILED)
                        }
                    }
                }
                if (!sameAccount(username)) return@withContext fail(TraktFavoriteFailure.ACCOUNT_CHANGED)
                if (history.isIncognitoModeEnabled()) return@withContext fail(TraktFavoriteFailure.INCOGNITO)
                val providerMovies = movies.getMoviesByTmdbIds(
                    provider.id,
                    favoriteIdentities.filter { it.type == TraktFavoriteType.MOVIE }.map { it.tmdbId }.distinct()
                ).filter { it.providerId == provider.id }
                val providerSeries = series.getSeriesByTmdbIds(
                    provider.id,
                    favoriteIdentities.filter { it.type == TraktFavoriteType.SHOW }.map { it.tmdbId }.distinct()
                ).filter { it.providerId == provider.id }
                // Grouped into lists because one TMDB id can map to several local items; items
                // whose tmdbId is null are dropped here.
                val movieByTmdbId = providerMovies.mapNotNull { movie -> movie.tmdbId?.let { it to movie } }.groupBy({ it.first }, { it.second })
                val seriesByTmdbId = providerSeries.mapNotNull { item -> item.tmdbId?.let { it to item } }.groupBy({ it.first }, { it.second })
                var alreadyLocal = 0
                var unavailable = 0
                favoriteIdentities.forEach { identity ->
                    if (!sameAccount(username)) return@withContext fail(TraktFavoriteFailure.ACCOUNT_CHANGED, imported)
                    if (history.isIncognitoModeEnabled()) return@withContext fail(TraktFavoriteFailure.INCOGNITO, imported)
                    val contentType = if (identity.type == TraktFavoriteType.MOVIE) ContentType.MOVIE else ContentType.SERIES
                    val targetIds = if (identity.type == TraktFavoriteType.MOVIE) {
                        movieByTmdbId[identity.tmdbId].orEmpty().map { it.id }.distinct()
                    } else {
                        seriesByTmdbId[identity.tmdbId].orEmpty().map { it.id }.distinct()
                    }
                    // An identity with no local match counts once as unmatched.
                    if (targetIds.isEmpty()) {
                        unavailable++
                    } else {
                        // Each matching local item is handled on its own: a TMDB id matched by two
                        // series, one already a favorite, adds 1 to alreadyPresent and 1 to
                        // imported.
                        targetIds.forEach { targetId ->
                            if (favorites.isFavorite(provider.id, targetId, contentType)) {
                                alreadyLocal++
                            } else {
                                val map = favorites.addFavorite(
                                    providerId = provider.id,
                                    contentId = targetId,
                                    contentType = contentType
                                )
                                if (map.isSuccess) {
                                    imported++
                                } else {
                                    // Stops at the first failed add; favorites added before it are
                                    // left in place.
                                    return@withContext fail(TraktFavoriteFailure.REQUEST_FAILED, imported)
                                }
                            }
                        }
                    }
                }
                TraktFavoriteImportResult.Success(
                    imported = imported,
                    alreadyPresent = alreadyLocal,
                    unmatched = unavailable,
                    skipped = malformed
                )
            } catch (error: Exception) {
                // Cancellation is rethrown so coroutine cancellation still propagates; every other
                // exception becomes REQUEST_FAILED with the count so far.
                if (error is CancellationException) throw error
                fail(TraktFavoriteFailure.REQUEST_FAILED, imported)
            }
        }
    }

    // True while the Trakt account is still connected as the user the import started with.
    private fun sameAccount(expected: String?): Boolean {
        return account.state.value.let { it.connected && it.username == expected }
    }

    /**
     * importedBeforeFailure defaults to 0 for failures that happen before any favorite is written.
     */
    private fun fail(reason: TraktFavoriteFailure, importedBeforeFailure: Int = 0) =
        TraktFavoriteImportResult.Failure(reason, importedBeforeFailure)
}
