/*
 * Keeps an in-memory cache of Trakt ratings, grouped by rating type, for the connected account,
 * and writes single ratings through a TraktRatingsSource, publishing everything as a StateFlow.
 * Both refresh and setRating switch to Dispatchers.IO and hold one mutex for their whole run, so
 * within this instance they never overlap. Each checks incognito mode and the account before and
 * after its remote call. The refreshFailure and failure helpers record the reason in state, and
 * they wipe cached ratings when the account disconnects or changes or incognito is on. A refresh
 * reuses a type loaded less than five minutes ago unless forced.
 */
package com.bririro.data.trakt

import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktRatingActionResult
import com.bririro.domain.trakt.TraktRatingFailure
import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingPageResult
import com.bririro.domain.trakt.TraktRatingRefreshResult
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatingWriteResult
import com.bririro.domain.trakt.TraktRatings
import com.bririro.domain.trakt.TraktRatingsSource
import com.bririro.domain.trakt.TraktRatingsState
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class TraktRatingsService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktRatingsSource,
    private val history: PlaybackHistoryRepository
) : TraktRatings {
    /**
     * Held across the whole read-modify-write of mutableState in both public methods, so one
     * call's update cannot overwrite another's midway.
     */
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(TraktRatingsState())
    override val state: StateFlow<TraktRatingsState> = mutableState.asStateFlow()

    override suspend fun refresh(type: TraktRatingType, force: Boolean): TraktRatingRefreshResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                if (history.isIncognitoModeEnabled()) return@withContext refreshFailure(TraktRatingFailure.INCOGNITO)
                // Loads the account once if the cached state says disconnected; a result that is
                // still disconnected, or has no username, ends the call with DISCONNECTED.
                if (!account.state.value.connected) account.load()
                val username = account.state.value.takeIf(TraktAccountState::connected)?.username
                    ?: return@withContext refreshFailure(TraktRatingFailure.DISCONNECTED)
                val current = mutableState.value
                // A different username discards every cached rating and flag of the previous
                // account first, so ratings of two accounts never mix.
                if (current.accountUsername != username) {
                    mutableState.value = TraktRatingsState(accountUsername = username, connected = true)
                } else if (!force) {
                    // Loaded at minute 0 and called at minute 4, the age is 240000 < 300000, so
                    // the cached count of this type is returned without a fetch; at minute 6 the
                    // fetch runs.
                    current.loadedAtMs[type]?.let { loadedAt ->
                        if (System.currentTimeMillis() - loadedAt < CACHE_TTL_MS) {
                            mutableState.value = current.copy(connected = true, lastFailure = null)
                            return@withContext TraktRatingRefreshResult.Success(
                                itemCount = current.ratings.keys.count { it.type == type }
                            )
                        }
                    }
                }
                // The type stays in refreshing until the success path removes it or refreshFailure
                // clears the whole set.
                mutableState.value = mutableState.value.copy(
                    connected = true,
                    refreshing = mutableState.value.refreshing + type,
                    lastFailure = null
                )

                // An identity repeated on a later page overwrites the earlier value and is counted
                // once in itemCount.
                val collected = linkedMapOf<TraktRatingIdentity, Int>()
                var skipped = 0
                var page = 1
                var completed = false
                while (page <= MAX_PAGES) {
                    // Rechecked before every page because each fetch suspends, and the user can
                    // switch accounts or enter incognito in the meantime.
                    if (!sameAccount(username)) return@withContext refreshFailure(TraktRatingFailure.ACCOUNT_CHANGED)
                    if (history.isIncognitoModeEnabled()) return@withContext refreshFailure(TraktRatingFailure.INCOGNITO)
                    when (val result = source.ratings(type, page)) {
                        is TraktRatingPageResult.Success -> {
                            // A wrong page number, more than PAGE_SIZE items, a wrong type or a
                            // value outside 1..10 fails the whole refresh, and nothing collected
                            // so far is stored.
                            if (result.page.page != page || result.page.items.size > PAGE_SIZE ||
                                result.page.items.any { (identity, value) -> identity.type != type || value !in 1..10 }
                            ) return@withContext refreshFailure(TraktRatingFailure.REQUEST_FAILED)
                            collected.putAll(result.page.items)
                            skipped += result.page.skippedItems
                            if (!result.page.hasMore) {
                                completed = true
                                break
                            }
                            // Page 50 still reporting hasMore gives READ_LIMIT rather than an
                            // incomplete list, so at most 5000 ratings are stored per type.
                            if (page == MAX_PAGES) return@withContext refreshFailure(TraktRatingFailure.READ_LIMIT)
                            page += 1
                        }
                        TraktRatingPageResult.Disconnected -> return@withContext refreshFailure(TraktRatingFailure.DISCONNECTED)
                        TraktRatingPageResult.Failed -> return@withContext refreshFailure(TraktRatingFailure.REQUEST_FAILED)
                    }
                }
                if (!completed) return@withContext refreshFailure(TraktRatingFailure.READ_LIMIT)
                // The final checks before storing stop results fetched for one account or outside
                // incognito from landing in state after a switch.
                if (!sameAccount(username)) return@withContext refreshFailure(TraktRatingFailure.ACCOUNT_CHANGED)
                if (history.isIncognitoModeEnabled()) return@withContext refreshFailure(TraktRatingFailure.INCOGNITO)
                val latest = mutableState.value
                // Replaces only this type's entries; ratings of other types are kept, and the
                // type's load time is reset to now.
                mutableState.value = latest.copy(
                    accountUsername = username,
                    connected = true,
                    ratings = latest.ratings.filterKeys { it.type != type } + collected,
                    loadedTypes = latest.loadedTypes + type,
                    loadedAtMs = latest.loadedAtMs + (type to System.currentTimeMillis()),
                    refreshing = latest.refreshing - type,
                    lastFailure = null
                )
                TraktRatingRefreshResult.Success(
                    itemCount = collected.size,
                    skipped = skipped
                )
            } catch (error: Exception) {
                // On cancellation only the refreshing flags are cleared, cached ratings stay, and
                // the exception is rethrown so cancellation propagates; any other exception
                // becomes REQUEST_FAILED.
                if (error is CancellationException) {
                    mutableState.value = mutableState.value.copy(refreshing = emptySet())
                    throw error
                }
                refreshFailure(TraktRatingFailure.REQUEST_FAILED)
            }
        }
    }

    override suspend fun setRating(
        identity: TraktRatingIdentity,
        rating: Int
    ): TraktRatingActionResult = withContext(Dispatchers.IO) {
        // Runs before the mutex and outside the try, so an out-of-range rating throws
        // IllegalArgumentException to the caller instead of returning a Failure.
        require(rating in 1..10)
        mutex.withLock {
            try {
                if (history.isIncognitoModeEnabled()) return@withContext failure(TraktRatingFailure.INCOGNITO)
                if (!account.state.value.connected) account.load()
                val username = account.state.value.takeIf(TraktAccountState::connected)?.username
                    ?: return@withContext failure(TraktRatingFailure.DISCONNECTED)
                if (mutableState.value.accountUsername != username) {
                    mutableState.value = TraktRatingsState(accountUsername = username, connected = true)
                }
                mutableState.value = mutableState.value.copy(
                    accountUsername = username,
                    connected = true,
                    updating = mutableState.value.updating + identity,
                    lastFailure = null
                )
                // The identity sits in updating during the remote write so observers can show it
                // as pending.
                when (source.setRating(identity, rating)) {
                    TraktRatingWriteResult.Success -> Unit
                    TraktRatingWriteResult.Disconnected -> return@withContext failure(TraktRatingFailure.DISCONNECTED)
                    TraktRatingWriteResult.Failed -> return@withContext failure(TraktRatingFailure.REQUEST_FAILED)
                }
                // If the account changed during the write, the rating is not cached locally, and
                // ACCOUNT_CHANGED wipes the cache.
                if (!account.state.value.connected || account.state.value.username != username) {
                    return@withContext failure(TraktRatingFailure.ACCOUNT_CHANGED)
                }
                if (history.isIncognitoModeEnabled()) return@withContext failure(TraktRatingFailure.INCOGNITO)
                val latest = mutableState.value
                // Updates the cache without re-fetching; loadedAtMs is left alone, so the cache
                // age of that type does not change.
                mutableState.value = latest.copy(
                    ratings = latest.ratings + (identity to rating),
                    updating = latest.updating - identity,
                    lastFailure = null
                )
                TraktRatingActionResult.Success
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                failure(TraktRatingFailure.REQUEST_FAILED)
            } finally {
                // Runs on every path, including early returns and cancellation, so the identity
                // never stays marked as updating.
                mutableState.value = mutableState.value.copy(updating = mutableState.value.updating - identity)
            }
        }
    }

    /**
     * Reads the account state live each time, so it sees changes made while this service was
     * suspended.
     */
    private fun sameAccount(expected: String): Boolean =
        account.state.value.connected && account.state.value.username == expected

    /**
     * DISCONNECTED, INCOGNITO or ACCOUNT_CHANGED empty the ratings, loadedTypes, loadedAtMs and
     * updating; REQUEST_FAILED or READ_LIMIT keep the cached ratings and only clear refreshing;
     * connected always mirrors the account.
     */
    private fun refreshFailure(reason: TraktRatingFailure): TraktRatingRefreshResult.Failure {
        val current = mutableState.value
        val clearRemote = reason == TraktRatingFailure.DISCONNECTED ||
            reason == TraktRatingFailure.INCOGNITO ||
            reason == TraktRatingFailure.ACCOUNT_CHANGED
        mutableState.value = current.copy(
            connected = account.state.value.connected,
            ratings = if (clearRemote) emptyMap() else current.ratings,
            loadedTypes = if (clearRemote) emptySet() else current.loadedTypes,
            loadedAtMs = if (clearRemote) emptyMap() else current.loadedAtMs,
            refreshing = emptySet(),
            updating = if (clearRemote) emptySet() else current.updating,
            lastFailure = reason
        )
        return TraktRatingRefreshResult.Failure(reason)
    }

    /**
     * Unlike refreshFailure, this always clears updating and leaves refreshing untouched.
     */
    private fun failure(reason: TraktRatingFailure): TraktRatingActionResult.Failure {
        val current = mutableState.value
        val clearRemote = reason == TraktRatingFailure.DISCONNECTED ||
            reason == TraktRatingFailure.INCOGNITO ||
            reason == TraktRatingFailure.ACCOUNT_CHANGED
        mutableState.value = current.copy(
            connected = account.state.value.connected,
            ratings = if (clearRemote) emptyMap() else current.ratings,
            loadedTypes = if (clearRemote) emptySet() else current.loadedTypes,
            loadedAtMs = if (clearRemote) emptyMap() else current.loadedAtMs,
            updating = emptySet(),
            lastFailure = reason
        )
        return TraktRatingActionResult.Failure(reason)
    }

    private companion object {
        /**
         * Only used as an upper bound on the items in a returned page; it is never passed to the
         * source.
         */
        const val PAGE_SIZE = 100
        const val MAX_PAGES = 50
        /**
         * Five minutes, 300000 ms.
         */
        const val CACHE_TTL_MS = 5 * 60_000L
    }
}
