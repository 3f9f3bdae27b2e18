/*
 * Runs one Trakt history pass on the IO dispatcher, holding a mutex. It checks incognito mode and
 * the account, then pages through source.history until hasMore is false and indexes every remote
 * entry. Next it walks the most recent local watches, and each one is imported, counted as
 * unchanged (possibly queuing an upload) or counted as unmatched. A single upload call comes only
 * after that walk. Each early exit returns a Failure with a reason and the number of rows already
 * imported.
 */
package com.bririro.data.trakt

import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktHistoryEntry
import com.bririro.domain.trakt.TraktHistoryIndex
import com.bririro.domain.trakt.TraktHistoryMergePolicy
import com.bririro.domain.trakt.TraktHistoryResult
import com.bririro.domain.trakt.TraktHistorySource
import com.bririro.domain.trakt.TraktHistorySync
import com.bririro.domain.trakt.TraktHistorySyncResult
import com.bririro.domain.trakt.TraktHistoryUpload
import com.bririro.domain.trakt.TraktHistoryUploadResult
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.domain.trakt.TraktSyncFailure
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One pass both ways: reads the whole Trakt history, marks local movies and episodes that Trakt
 * saw watched later as finished (TraktHistoryMergePolicy), and uploads finished local watches that
 * Trakt does not hold yet, at most UPLOAD_BATCH per pass.
 */
@Singleton
class TraktHistorySyncService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktHistorySource,
    private val history: PlaybackHistoryRepository,
    private val historyDao: PlaybackHistoryDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) : TraktHistorySync {
    /**
     * Serializes passes, so two concurrent sync calls never read and rewrite history rows at the
     * same time.
     */
    private val mutex = Mutex()

    override suspend fun sync(): TraktHistorySyncResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (history.isIncognitoModeEnabled()) return@withLock failure(TraktSyncFailure.INCOGNITO)
            // Loads the account only when it is not already connected, then takes the username
            // that the rest of the pass is checked against.
            if (!account.state.value.connected) account.load()
            val username = account.state.value.takeIf { it.connected }?.username
                ?: return@withLock failure(TraktSyncFailure.DISCONNECTED)
            val remote = mutableListOf<TraktHistoryEntry>()
            var skipped = 0
            var page = 1
            while (true) {
                // A read that still has more after page 50 fails with READ_LIMIT, and nothing is
                // merged from the pages already read.
                if (page > MAX_PAGES) return@withLock failure(TraktSyncFailure.READ_LIMIT)
                when (val result = source.history(page)) {
                    is TraktHistoryResult.Success -> {
                        remote += result.history.entries
                        skipped += result.history.skippedEntries
                        if (!result.history.hasMore) break
                        page++
                    }
                    TraktHistoryResult.Disconnected -> return@withLock failure(TraktSyncFailure.DISCONNECTED)
                    is TraktHistoryResult.Failure -> return@withLock failure(TraktSyncFailure.READ_FAILED)
                }
            }
            // Checked after paging, because the remote history read belongs to the original user:
            // if the username changed meanwhile, nothing local is touched.
            if (account.state.value.username != username) return@withLock failure(TraktSyncFailure.ACCOUNT_CHANGED)
            val index = TraktHistoryIndex(remote)
            var imported = 0
            var unchanged = 0
            var unmatched = 0
            val uploads = mutableListOf<TraktHistoryUpload>()
            try {
                // first takes a single snapshot of at most 5,000 recently watched entries.
                historyDao.getRecentlyWatched(LOCAL_LIMIT).first().map { it.toDomain() }.forEach { local ->
                    val identity = identity(local)
                    // Entries without a TMDB-based identity are neither imported nor uploaded.
                    if (identity == null) {
                        unmatched++
                        return@forEach
                    }
                    val merged = TraktHistoryMergePolicy.importCandidate(local, identity, index.find(identity))
                    // A non-null merge means the policy chose the remote watch. The stored row is
                    // read again by key and only four fields are copied, so its other columns stay
                    // as stored. If the row is gone, nothing is written or counted.
                    if (merged != null) {
                        historyDao.get(local.providerId, local.contentType, local.contentId)?.let { stored ->
                            historyDao.insertOrUpdate(
                                stored.copy(
                                    resumePositionMs = merged.resumePositionMs,
                                    lastWatchedAt = merged.lastWatchedAt,
                                    watchCount = merged.watchCount,
                                    watchedStatus = merged.watchedStatus
                                )
                            )
                            imported++
                        }
                    } else {
                        // The entry is uploaded only when it is not in progress, has a timestamp,
                        // and the index has no entry for this identity at that time.
                        unchanged++
                        if (local.watchedStatus != PlaybackWatchedStatus.IN_PROGRESS && local.lastWatchedAt > 0L &&
                            !index.contains(identity, local.lastWatchedAt)
                        ) {
                            uploads += TraktHistoryUpload(identity, local.lastWatchedAt)
                        }
                    }
                }
            } catch (failure: Exception) {
                // Cancellation is rethrown so the coroutine still cancels. Other errors report the
                // rows already imported, which stay written.
                if (failure is CancellationException) throw failure
                return@withLock failure(TraktSyncFailure.IMPORT_FAILED, imported)
            }
            if (uploads.isEmpty()) {
                return@withLock TraktHistorySyncResult.Success(imported, unchanged, unmatched, skipped)
            }
            // Sends only the first 100 candidates. With 250 candidates, 100 go up and moreUploads
            // is true. Uploads that Trakt could not match are added to the local unmatched count.
            when (val result = source.upload(username, uploads.take(UPLOAD_BATCH))) {
                is TraktHistoryUploadResult.Success -> TraktHistorySyncResult.Success(
                    imported = imported,
                    unchanged = unchanged,
                    unmatched = unmatched + result.unmatched,
                    skipped = skipped,
                    uploaded = result.uploaded,
                    moreUploads = uploads.size > UPLOAD_BATCH
                )
                TraktHistoryUploadResult.Disconnected -> failure(TraktSyncFailure.DISCONNECTED, imported)
                TraktHistoryUploadResult.Failed -> failure(TraktSyncFailure.UPLOAD_FAILED, imported)
            }
        }
    }

    /** The Trakt identity of a watched movie or episode whose movie or series has a TMDB id. */
    private suspend fun identity(local: PlaybackHistory): TraktMediaIdentity? = when (local.contentType) {
        // Only a movie whose row has a positive TMDB id gets an identity.
        ContentType.MOVIE -> movieDao.getById(local.contentId)?.tmdbId?.takeIf { it > 0L }
            ?.let(TraktMediaIdentity::MovieId)
        ContentType.SERIES_EPISODE -> {
            val showTmdbId = local.seriesId?.let { seriesDao.getById(it) }?.tmdbId?.takeIf { it > 0L }
            val season = local.seasonNumber
            val number = local.episodeNumber
            // Season 0 is accepted but episode 0 is not. For example, season 0 episode 3 yields an
            // identity, while season 1 episode 0 yields null.
            if (showTmdbId == null || season == null || season < 0 || number == null || number <= 0) null
            else TraktMediaIdentity.EpisodeId(showTmdbId, season, number)
        }
        else -> null
    }

    /**
     * imported defaults to 0 for the failures that happen before any local row is written.
     */
    private fun failure(reason: TraktSyncFailure, imported: Int = 0) =
        TraktHistorySyncResult.Failure(reason, imported)

    private companion object {
        const val MAX_PAGES = 50
        const val LOCAL_LIMIT = 5_000
        const val UPLOAD_BATCH = 100
    }
}
