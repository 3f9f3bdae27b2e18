/*
 * Keeps an in-memory copy of the connected account's watchlist, publishes it as a StateFlow, and
 * changes it one identity at a time. refresh reads every watchlist type page by page from the
 * source while holding a mutex. Before each page, and again before publishing, it checks that the
 * same account is still connected and that incognito mode is off. A load younger than five minutes
 * is reused unless forced. setWatchlisted first refreshes a stale or foreign cache, then writes
 * through the source and edits the local set. Both paths report failures through helpers that
 * expire the cache and, for some reasons, drop the cached items.
 */
package com.bririro.data.trakt

import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistActionResult
import com.bririro.domain.trakt.TraktWatchlistFailure
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistPageResult
import com.bririro.domain.trakt.TraktWatchlistRefreshResult
import com.bririro.domain.trakt.TraktWatchlistSource
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.domain.trakt.TraktWatchlistWriteResult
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

/**
 * One instance owns the mutex and state for all callers, so refreshes and writes from anywhere run
 * one after another.
 */
@Singleton
class TraktWatchlistService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktWatchlistSource,
    private val history: PlaybackHistoryRepository
) : TraktWatchlist {
    /**
     * The mutex is held for a whole refresh and for each write. setWatchlisted calls refresh
     * before taking it because a kotlinx Mutex is not reentrant.
     */
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(TraktWatchlistState())
    override val state: StateFlow<TraktWatchlistState> = mutableState.asStateFlow()

    /**
     * Runs on the IO dispatcher. Returns Success with item and skipped counts, or a Failure after
     * fail has published the reason into state.
     */
    override suspend fun refresh(force: Boolean): TraktWatchlistRefreshResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                if (history.isIncognitoModeEnabled()) return@withContext fail(TraktWatchlistFailure.INCOGNITO)
                // The account is loaded only when it is not connected. If it is still not
                // connected afterwards, the takeIf below yields null and the call fails with
                // DISCONNECTED.
                if (!account.state.value.connected) account.load()
                val username = account.state.value.username.takeIf { account.state.value.connected }
                    ?: return@withContext fail(TraktWatchlistFailure.DISCONNECTED)
                val current = mutableState.value
                // A different username replaces the whole state, so the previous account's items
                // never appear while the new account loads.
                if (current.accountUsername != username) {
                    mutableState.value = TraktWatchlistState(accountUsername = username, connected = true)
                } else if (!force && current.loadedAtMs?.let { System.currentTimeMillis() - it < CACHE_TTL_MS } == true) {
                    mutableState.value = current.copy(connected = true, failure = null)
                    return@withContext TraktWatchlistRefreshResult.Success(current.items.size)
                }
                mutableState.value = mutableState.value.copy(connected = true, loading = true, failure = null)
                // The linked set keeps first-seen order and drops duplicates across pages, so the
                // Success count is the number of distinct identities.
                val loaded = linkedSetOf<TraktWatchlistIdentity>()
                var skipped = 0
                TraktWatchlistType.entries.forEach { type ->
                    var page = 1
                    while (true) {
                        // Checked before every request, so a sign-out or an incognito switch
                        // mid-load stops the loop instead of mixing accounts.
                        if (!isSameAccount(username)) return@withContext fail(TraktWatchlistFailure.ACCOUNT_CHANGED)
                        if (history.isIncognitoModeEnabled()) return@withContext fail(TraktWatchlistFailure.INCOGNITO)
                        when (val result = source.watchlist(type, page)) {
                            is TraktWatchlistPageResult.Success -> {
                                val data = result.page
                                // A page number that does not match, or more than PAGE_SIZE items,
                                // counts as a bad response. It fails the whole refresh, and
                                // REQUEST_FAILED keeps the previously loaded items.
                                if (data.page != page || data.items.size > PAGE_SIZE) {
                                    return@withContext fail(TraktWatchlistFailure.REQUEST_FAILED)
                                }
                                // Items whose type differs from the type being read are dropped.
                                loaded += data.items.filter { it.type == type }
                                skipped += data.skippedItems
                                if (!data.hasMore) break
                                // Allows at most MAX_PAGES pages, about 5,000 items per type. If
                                // page 50 still reports more, the refresh fails with READ_LIMIT
                                // instead of publishing a partial list.
                                if (page == MAX_PAGES) return@withContext fail(TraktWatchlistFailure.READ_LIMIT)
                                page++
                            }
                            TraktWatchlistPageResult.Disconnected -> return@withContext fail(TraktWatchlistFailure.DISCONNECTED)
                            TraktWatchlistPageResult.Failed -> return@withContext fail(TraktWatchlistFailure.REQUEST_FAILED)
                        }
                    }
                }
                // Repeated after the last page, because the loop checks only before each request.
                if (!isSameAccount(username)) return@withContext fail(TraktWatchlistFailure.ACCOUNT_CHANGED)
                if (history.isIncognitoModeEnabled()) return@withContext fail(TraktWatchlistFailure.INCOGNITO)
                mutableState.value = TraktWatchlistState(
                    accountUsername = username,
                    connected = true,
                    items = loaded,
                    loadedAtMs = System.currentTimeMillis()
                )
                TraktWatchlistRefreshResult.Success(loaded.size, skipped)
            } catch (error: Exception) {
                // kotlinx cancellation uses this exception type. Cancellation clears loading and
                // expires the cache but keeps the items, then rethrows so the cancel propagates.
                // Any other exception becomes REQUEST_FAILED.
                if (error is CancellationException) {
                    mutableState.value = mutableState.value.copy(loading = false, loadedAtMs = null)
                    throw error
                }
                fail(TraktWatchlistFailure.REQUEST_FAILED)
            }
        }
    }

    override suspend fun setWatchlisted(
        identity: TraktWatchlistIdentity,
        watchlisted: Boolean
    ): TraktWatchlistActionResult {
        // This snapshot is read without the lock and only decides whether to refresh first. The
        // real checks are repeated under the lock.
        val initial = mutableState.value
        val fresh = initial.connected &&
            initial.accountUsername == account.state.value.username &&
            initial.loadedAtMs?.let {
                System.currentTimeMillis() - it < CACHE_TTL_MS
            } == true
        // refresh takes and releases the mutex before this method takes it. A refresh failure
        // reason is passed through unchanged.
        if (!fresh) when (val refreshed = refresh()) {
            is TraktWatchlistRefreshResult.Failure -> return TraktWatchlistActionResult.Failure(refreshed.reason)
            is TraktWatchlistRefreshResult.Success -> Unit
        }
        return withContext(Dispatchers.IO) {
            mutex.withLock {
            try {
                if (history.isIncognitoModeEnabled()) return@withContext actionFailure(TraktWatchlistFailure.INCOGNITO)
                val username = account.state.value.username
                    .takeIf { account.state.value.connected }
                    ?: return@withContext actionFailure(TraktWatchlistFailure.DISCONNECTED)
                val state = mutableState.value
                // Also fails when the state is not loaded, for example after another caller's
                // failure cleared it between the refresh and taking the lock.
                if (state.accountUsername != username || !state.loaded) return@withContext actionFailure(TraktWatchlistFailure.ACCOUNT_CHANGED)
                val alreadyWatchlisted = state.contains(identity)
                // Asking for the state the identity is already in sends no request.
                if (alreadyWatchlisted == watchlisted) return@withContext TraktWatchlistActionResult.Success
                // Marks the identity as pending for observers. The finally block removes the mark
                // on every exit.
                mutableState.value = state.copy(updating = state.updating + identity, failure = null)
                when (val result = source.setWatchlisted(identity, watchlisted)) {
                    TraktWatchlistWriteResult.Success -> {
                        if (!isSameAccount(username)) return@withContext actionFailure(TraktWatchlistFailure.ACCOUNT_CHANGED)
                        if (history.isIncognitoModeEnabled()) return@withContext actionFailure(TraktWatchlistFailure.INCOGNITO)
                    // Rebuilds from the latest state rather than from the snapshot, and renews
                    // loadedAtMs so the next write counts as fresh.
                    mutableState.value = mutableState.value.let { latest ->
                            val items = latest.items.toMutableSet().apply {
                                if (watchlisted) add(identity) else remove(identity)
                            }
                            latest.copy(
                                items = items,
                                updating = latest.updating - identity,
                                failure = null,
                                loadedAtMs = System.currentTimeMillis()
                            )
                        }
                        TraktWatchlistActionResult.Success
                    }
                    TraktWatchlistWriteResult.Disconnected -> actionFailure(TraktWatchlistFailure.DISCONNECTED)
                    TraktWatchlistWriteResult.Failed -> actionFailure(TraktWatchlistFailure.REQUEST_FAILED)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                actionFailure(TraktWatchlistFailure.REQUEST_FAILED)
            } finally {
                // Needed because Success returns and cancellation skip actionFailure. The
                // membership check avoids an extra emission when actionFailure already emptied
                // updating.
                val latest = mutableState.value
                if (identity in latest.updating) mutableState.value = latest.copy(updating = latest.updating - identity)
            }
            }
        }
    }

    /**
     * Both the connection flag and the username must match.
     */
    private fun isSameAccount(username: String?) =
        account.state.value.connected && account.state.value.username == username

    /**
     * Expires the cache and clears loading and pending writes. DISCONNECTED, INCOGNITO and
     * ACCOUNT_CHANGED also empty the items. Other reasons keep the last items visible alongside
     * the failure.
     */
    private fun fail(reason: TraktWatchlistFailure): TraktWatchlistRefreshResult.Failure {
        val current = mutableState.value
        mutableState.value = current.copy(
            connected = account.state.value.connected,
            loading = false,
            loadedAtMs = null,
            failure = reason,
            updating = emptySet(),
            items = when (reason) {
                TraktWatchlistFailure.DISCONNECTED,
                TraktWatchlistFailure.INCOGNITO,
                TraktWatchlistFailure.ACCOUNT_CHANGED -> emptySet()
                else -> current.items
            }
        )
        return TraktWatchlistRefreshResult.Failure(reason)
    }

    /**
     * Applies the same rules as fail for a write, except that loading is left unchanged.
     */
    private fun actionFailure(reason: TraktWatchlistFailure): TraktWatchlistActionResult.Failure {
        val current = mutableState.value
        mutableState.value = current.copy(
            connected = account.state.value.connected,
            loadedAtMs = null,
            failure = reason,
            updating = emptySet(),
            items = when (reason) {
                TraktWatchlistFailure.DISCONNECTED,
                TraktWatchlistFailure.INCOGNITO,
                TraktWatchlistFailure.ACCOUNT_CHANGED -> emptySet()
                else -> current.items
            }
        )
        return TraktWatchlistActionResult.Failure(reason)
    }

    private companion object {
        /**
         * 5 × 60,000 = 300,000 ms.
         */
        const val CACHE_TTL_MS = 5 * 60_000L
        const val PAGE_SIZE = 100
        const val MAX_PAGES = 50
    }
}
