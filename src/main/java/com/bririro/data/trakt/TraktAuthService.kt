/*
 * Keeps a Trakt OAuth session for the app: a PKCE sign-in flow persisted through TraktTokenStore,
 * an observable TraktAccountState, and authenticated history, watchlist, favorites, ratings,
 * custom list and scrobble calls forwarded to TraktApi. Every public method except discover
 * switches to Dispatchers.IO and takes the single mutex before it touches the store, so reads and
 * writes of the stored session never interleave. The authenticated calls share one shape: read the
 * tokens, refresh first if they are no longer usable, call the API, and refresh and retry once
 * after a first 401. A 401 that survives this clears the stored session and sets state to
 * RECONNECT_REQUIRED, while the private refresh and updateProfile helpers rely on the caller
 * already holding the lock.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListItemsPageResult
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktCustomListsPageResult
import com.bririro.domain.trakt.TraktCustomListsSource
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryPage
import com.bririro.domain.trakt.TraktDiscoverySource
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoritePageResult
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktFavoriteWriteResult
import com.bririro.domain.trakt.TraktFavoritesSource
import com.bririro.domain.trakt.TraktHistoryResult
import com.bririro.domain.trakt.TraktHistorySource
import com.bririro.domain.trakt.TraktHistoryUpload
import com.bririro.domain.trakt.TraktHistoryUploadResult
import com.bririro.domain.trakt.TraktMessage
import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingPageResult
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatingWriteResult
import com.bririro.domain.trakt.TraktRatingsSource
import com.bririro.domain.trakt.TraktScrobbleAction
import com.bririro.domain.trakt.TraktScrobbleEvent
import com.bririro.domain.trakt.TraktScrobbleOutcome
import com.bririro.domain.trakt.TraktScrobbler
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistPageResult
import com.bririro.domain.trakt.TraktWatchlistSource
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.domain.trakt.TraktWatchlistWriteResult
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Owns all persistent Trakt account state behind a single mutation lane. */
class TraktAuthService(
    private val config: TraktConfig,
    private val store: TraktTokenStore,
    private val api: TraktApi,
    private val now: () -> Long = { System.currentTimeMillis() / 1000 }
) : TraktAccount, TraktScrobbler, TraktHistorySource, TraktWatchlistSource, TraktFavoritesSource, TraktRatingsSource, TraktCustomListsSource, TraktDiscoverySource {
    // The kotlinx Mutex is not reentrant, so code already inside withLock must not call another
    // public method of this class; the private helpers take no lock and are only called from
    // inside a locked block.
    private val mutex = Mutex()
    // Starts with only the configuration flag; connected, username and message stay at their
    // defaults until load reads the store.
    private val mutableState = MutableStateFlow(TraktAccountState(config.configured))
    // Read-only view for observers; every assignment to mutableState, including those made inside
    // refresh and updateProfile, is published here.
    override val state: StateFlow<TraktAccountState> = mutableState.asStateFlow()

    override suspend fun load(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                val session = store.read()
                // State is rebuilt from the store, with connected set whenever tokens exist.
                // pendingSignIn is true only if a pending login exists and its age in now() units
                // (seconds by default) lies in 0..600. Example: created at 1000, now 1500 gives
                // 500, so true; now 1700 gives 700, and a clock set back to 900 gives -100, both
                // false.
                mutableState.value = TraktAccountState(config.configured, connected = session.tokens != null, pendingSignIn = session.pending?.let { now() - it.createdAt in 0..600 } == true)
                // updateProfile handles its own non-cancellation failures by writing them into
                // state, so a refresh or profile error there does not reach the catch below.
                if (session.tokens != null) updateProfile()
            } catch (failure: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of being recorded as a
                // RECONNECT_REQUIRED state.
                if (failure is CancellationException) throw failure
                // Reached mainly when store.read fails; connected stays false and the user is
                // asked to reconnect.
                mutableState.value = TraktAccountState(config.configured, message = TraktMessage.RECONNECT_REQUIRED)
            }
        }
    }

    override suspend fun beginSignIn(): String = withContext(Dispatchers.IO) {
        mutex.withLock {
            // There is no catch in beginSignIn, so this IllegalStateException, and any store
            // failure, goes straight to the caller.
            check(config.configured) { "Trakt configuration required" }
            // Both the state value and the PKCE verifier are fresh random values from TraktPkce,
            // stamped with now() so that load and completeSignIn can expire them after 600
            // seconds.
            val pending = TraktPendingLogin(TraktPkce.randomValue(), TraktPkce.randomValue(), now())
            // No tokens are passed into the new session, so an earlier connection is not carried
            // into it; the store holds only the pending login from here on.
            store.write(TraktStoredSession(pending = pending))
            // Mirrors the store: not connected and no username while the browser step is in
            // progress.
            mutableState.value = TraktAccountState(configured = true, pendingSignIn = true)
            mapOf(
                "client_id" to config.clientId,
                "redirect_uri" to config.redirectUri,
                "response_type" to "code",
                "state" to pending.state,
                "code_challenge" to TraktPkce.challenge(pending.verifier),
                "code_challenge_method" to "S256"
            ).entries.joinToString("&", "${config.authorizeUrl}?") {
                "${it.key.enc()}=${it.value.enc()}"
            }
        }
    }

    override suspend fun completeSignIn(callback: String): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                // Unlike in beginSignIn, this check sits inside the try, so an unconfigured
                // service ends up as SIGN_IN_FAILED state rather than an exception.
                check(config.configured)
                // With no pending login the callback is ignored and state is left unchanged; this
                // also covers a second delivery of the same callback.
                val pending = store.read().pending ?: return@withLock
                // The pending login is consumed before any validation, so each callback is tried
                // only once; every later failure leaves the store empty and sign-in must start
                // over.
                store.write(TraktStoredSession())
                // A malformed callback throws URISyntaxException here, which the catch turns into
                // SIGN_IN_FAILED.
                val received = URI(callback)
                val expected = URI(config.redirectUri)
                // Only the query may differ from the registered redirect: scheme, authority and
                // path are compared in raw form, and any fragment is refused.
                require(received.scheme == expected.scheme &&
                    received.rawAuthority == expected.rawAuthority &&
                    received.rawPath == expected.rawPath &&
                    received.rawFragment == null)
                // Splits the raw query on '&' and then on the first '=' only: empty pieces from
                // "a=1&&b=2" are dropped, a key with no '=' maps to an empty value, and "x=a=b"
                // yields x to "a=b". Decoding runs after splitting, so an encoded '&' or '='
                // inside a value survives; a bad percent escape makes URLDecoder throw.
                val parameters = (received.rawQuery ?: "").split('&').filter(String::isNotEmpty).map {
                    val parts = it.split('=', limit = 2)
                    parts[0].dec() to parts.getOrElse(1) { "" }.dec()
                }
                // Repeated keys are refused instead of letting toMap keep the last one, so
                // "state=a&state=b" or two code values fail here.
                require(parameters.map(Pair<String, String>::first).distinct().size == parameters.size)
                val values = parameters.toMap()
                // The callback must arrive within 600 seconds of beginSignIn and carry the stored
                // state; MessageDigest.isEqual compares the bytes without stopping at the first
                // difference, and a missing state is compared as empty.
                require(now() - pending.createdAt in 0..600 && MessageDigest.isEqual(
                    pending.state.toByteArray(), values["state"].orEmpty().toByteArray()))
                // A user who declines returns to a plain configured state with no error message;
                // the pending login is already gone from the store.
                if (values["error"] == "access_denied") {
                    mutableState.value = TraktAccountState(configured = true)
                    return@withLock
                }
                // Any other error value fails here and is reported as SIGN_IN_FAILED.
                require(values["error"] == null)
                // A missing or blank code throws IllegalStateException, also reported as
                // SIGN_IN_FAILED.
                val code = values["code"]?.takeIf(String::isNotBlank)
                    ?: error("Missing authorization code")
                // A 429 from the exchange is shown as RATE_LIMITED through message(); any other
                // failure becomes SIGN_IN_FAILED.
                val exchanged = api.exchange(code, pending.verifier)
                // Tokens are stored before the profile is loaded, so a profile failure still
                // leaves a connected session in the store.
                store.write(TraktStoredSession(tokens = exchanged))
                mutableState.value = TraktAccountState(configured = true, connected = true)
                // Fills username and profile; a failure other than a 401 only sets a message and
                // keeps connected true.
                updateProfile()
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                // The store was already emptied when the pending login was consumed, so this
                // disconnected state agrees with it.
                mutableState.value = TraktAccountState(config.configured, message = message(failure, TraktMessage.SIGN_IN_FAILED))
            }
        }
    }

    override suspend fun cancelSignIn(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Keeps any tokens but drops the pending login, so a callback arriving later finds
            // nothing and is ignored.
            val tokens = store.read().tokens
            store.write(TraktStoredSession(tokens))
            // copy keeps connected, username, profile and message as they were; only the pending
            // flag changes.
            mutableState.value = mutableState.value.copy(pendingSignIn = false)
        }
    }

    override suspend fun disconnect(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Revocation is best effort: runCatching swallows any failure, and the local session
            // is cleared whether or not the server accepted the revoke.
            store.read().tokens?.let { runCatching { api.revoke(it.accessToken) } }
            store.write(TraktStoredSession())
            // Back to the initial state with only the configuration flag, matching the emptied
            // store.
            mutableState.value = TraktAccountState(config.configured)
        }
    }

    // Re-reads the profile outside sign-in; the lock is taken here because updateProfile takes
    // none itself.
    override suspend fun refreshProfile(): Unit = withContext(Dispatchers.IO) { mutex.withLock { updateProfile() } }

    override suspend fun history(page: Int): TraktHistoryResult = withContext(Dispatchers.IO) {
        // Checked before the lock and outside the try, so a page of 0 or 10_001 throws
        // IllegalArgumentException to the caller instead of becoming a Failure result.
        require(page in 1..10_000)
        mutex.withLock {
            // Records that this call already refreshed, so at most one refresh happens per call:
            // either the proactive one below or the one after a 401, never both.
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktHistoryResult.Disconnected
                // The local val shadows the constructor field; an api without history support is
                // reported as a network error rather than thrown.
                val api = api as? TraktHistoryApi
                    ?: return@withLock TraktHistoryResult.Failure(TraktMessage.NETWORK_ERROR)
                // When usable() rejects the tokens at the current time they are refreshed before
                // the request; a failed refresh throws straight into the catch below.
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                TraktHistoryResult.Success(
                    runCatching { api.history(tokens.accessToken, page) }
                        .recoverCatching {
                            // Only a first 401 is retried, with tokens from a fresh refresh; any
                            // other failure, or a 401 after a refresh already happened, is
                            // rethrown to getOrThrow.
                            if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                authRetried = true
                                tokens = refresh(tokens)
                                api.history(tokens.accessToken, page)
                            } else throw it
                        }.getOrThrow()
                )
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                // A 401 here comes from the retried request or from refresh itself; either way the
                // credentials are dead, so the store is emptied and state asks for reconnection.
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktHistoryResult.Disconnected
                } else {
                    TraktHistoryResult.Failure(
                        if (mutableState.value.message == TraktMessage.RECONNECT_REQUIRED) {
                            TraktMessage.RECONNECT_REQUIRED
                        } else {
                            message(failure, TraktMessage.NETWORK_ERROR)
                        }
                    )
                }
            }
        }
    }

    override suspend fun upload(accountUsername: String, events: List<TraktHistoryUpload>) =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                var authRetried = false
                try {
                    val current = mutableState.value
                    // Uploads are tied to the account the caller expects: if state is not
                    // connected, or the caller passes a username other than the one in state,
                    // nothing is sent and Disconnected is returned.
                    if (!current.connected || current.username != accountUsername)
                        return@withLock TraktHistoryUploadResult.Disconnected
                    var tokens = store.read().tokens
                        ?: return@withLock TraktHistoryUploadResult.Disconnected
                    // Without history support an upload is reported as Failed rather than as a
                    // network message.
                    val api = api as? TraktHistoryApi
                        ?: return@withLock TraktHistoryUploadResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // On success the value api.upload returns is the method's result; the
                    // single-retry rule matches history.
                    runCatching { api.upload(tokens.accessToken, events) }
                        .recoverCatching { failure ->
                            if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                                authRetried = true
                                tokens = refresh(tokens)
                                api.upload(tokens.accessToken, events)
                            } else {
                                throw failure
                            }
                        }.getOrThrow()
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktHistoryUploadResult.Disconnected
                    } else {
                        // Every failure other than a 401, including a 429, collapses to Failed; a
                        // message appears in state only if refresh set one.
                        TraktHistoryUploadResult.Failed
                    }
                }
            }
        }

    override suspend fun watchlist(type: TraktWatchlistType, page: Int): TraktWatchlistPageResult =
        withContext(Dispatchers.IO) {
            // Same bounds as history, checked before the lock, so an out-of-range page throws to
            // the caller.
            require(page in 1..10_000)
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktWatchlistPageResult.Disconnected
                    // A missing watchlist capability gives Failed; this method has no message
                    // variant in its result.
                    val api = api as? TraktWatchlistApi
                        ?: return@withLock TraktWatchlistPageResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    TraktWatchlistPageResult.Success(
                        runCatching { api.watchlist(tokens.accessToken, type, page) }
                            .recoverCatching {
                                if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                    authRetried = true
                                    tokens = refresh(tokens)
                                    api.watchlist(tokens.accessToken, type, page)
                                } else throw it
                            }.getOrThrow()
                    )
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktWatchlistPageResult.Disconnected
                    } else {
                        TraktWatchlistPageResult.Failed
                    }
                }
            }
        }

    // Unlike every other public call, this runs on the caller's dispatcher, without the lock and
    // without tokens; an api lacking discovery support throws IllegalStateException to the caller.
    override suspend fun discover(category: TraktDiscoveryCategory, page: Int): TraktDiscoveryPage =
        (api as? TraktDiscoveryApi)?.discover(category, page)
            ?: error("Trakt discovery API is unavailable")

    override suspend fun setWatchlisted(
        identity: TraktWatchlistIdentity,
        watchlisted: Boolean
    ) = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktWatchlistWriteResult.Disconnected
                // The same cast serves reads and writes; without watchlist support the write is
                // reported as Failed.
                val api = api as? TraktWatchlistApi
                    ?: return@withLock TraktWatchlistWriteResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // The API's return value is discarded; getting past getOrThrow is what counts as
                // success.
                runCatching {
                    api.setWatchlisted(tokens.accessToken, identity, watchlisted)
                }.recoverCatching { failure ->
                    if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                        authRetried = true
                        tokens = refresh(tokens)
                        api.setWatchlisted(tokens.accessToken, identity, watchlisted)
                    } else {
                        throw failure
                    }
                }.getOrThrow()
                TraktWatchlistWriteResult.Success
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                // A 401 after the single retry, or from refresh, signs the account out locally;
                // all other failures are Failed.
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktWatchlistWriteResult.Disconnected
                } else {
                    TraktWatchlistWriteResult.Failed
                }
            }
        }
    }

    override suspend fun setFavorited(
        identity: TraktFavoriteIdentity,
        favorited: Boolean
    ) = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktFavoriteWriteResult.Disconnected
                // Without favorites support the write is reported as Failed.
                val api = api as? TraktFavoritesApi
                    ?: return@withLock TraktFavoriteWriteResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // The result of setFavorited is discarded; only the absence of an exception
                // matters here.
                runCatching {
                    api.setFavorited(tokens.accessToken, identity, favorited)
                }.recoverCatching { failure ->
                    if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                        authRetried = true
                        tokens = refresh(tokens)
                        api.setFavorited(tokens.accessToken, identity, favorited)
                    } else {
                        throw failure
                    }
                }.getOrThrow()
                TraktFavoriteWriteResult.Success
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktFavoriteWriteResult.Disconnected
                } else {
                    TraktFavoriteWriteResult.Failed
                }
            }
        }
    }

    // Unlike history and watchlist, page is not range-checked here and is passed to the API as
    // given.
    override suspend fun favorites(type: TraktFavoriteType, page: Int): TraktFavoritePageResult =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktFavoritePageResult.Disconnected
                    val api = api as? TraktFavoritesApi
                        ?: return@withLock TraktFavoritePageResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // Wraps the page returned by the API; the retry rule is the same single
                    // refresh after a first 401.
                    TraktFavoritePageResult.Success(
                        runCatching { api.favorites(tokens.accessToken, type, page) }
                            .recoverCatching {
                                if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                    authRetried = true
                                    tokens = refresh(tokens)
                                    api.favorites(tokens.accessToken, type, page)
                                } else throw it
                            }.getOrThrow()
                    )
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktFavoritePageResult.Disconnected
                    } else {
                        TraktFavoritePageResult.Failed
                    }
                }
            }
        }

    override suspend fun setRating(
        identity: TraktRatingIdentity,
        rating: Int
    ) = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                // Validated inside the try, so a rating of 0 or 11 is caught and returned as
                // Failed instead of thrown, unlike the page checks in history and watchlist.
                require(rating in 1..10)
                var tokens = store.read().tokens
                    ?: return@withLock TraktRatingWriteResult.Disconnected
                val api = api as? TraktRatingsApi
                    ?: return@withLock TraktRatingWriteResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // Sends the rating with the current access token; its return value is discarded.
                runCatching {
                    api.setRating(tokens.accessToken, identity, rating)
                }.recoverCatching { failure ->
                    if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                        authRetried = true
                        tokens = refresh(tokens)
                        api.setRating(tokens.accessToken, identity, rating)
                    } else {
                        throw failure
                    }
                }.getOrThrow()
                TraktRatingWriteResult.Success
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktRatingWriteResult.Disconnected
                } else {
                    TraktRatingWriteResult.Failed
                }
            }
        }
    }

    // No page bounds are checked here either; type and page go to the API unchanged.
    override suspend fun ratings(type: TraktRatingType, page: Int): TraktRatingPageResult =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktRatingPageResult.Disconnected
                    val api = api as? TraktRatingsApi
                        ?: return@withLock TraktRatingPageResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // A 429 or any other non-401 failure ends as Failed, with no message written
                    // to state by this method.
                    TraktRatingPageResult.Success(
                        runCatching { api.ratings(tokens.accessToken, type, page) }
                            .recoverCatching {
                                if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                    authRetried = true
                                    tokens = refresh(tokens)
                                    api.ratings(tokens.accessToken, type, page)
                                } else throw it
                            }.getOrThrow()
                    )
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktRatingPageResult.Disconnected
                    } else {
                        TraktRatingPageResult.Failed
                    }
                }
            }
        }

    override suspend fun send(event: TraktScrobbleEvent): TraktScrobbleOutcome =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    // Declared inside the try, unlike the other methods, but it follows the same
                    // one-refresh rule.
                    var authRetried = false
                    var tokens = store.read().tokens ?: return@withLock TraktScrobbleOutcome.DISCONNECTED
                    // Without playback support a scrobble is reported as FAILED.
                    val api = api as? TraktPlaybackApi ?: return@withLock TraktScrobbleOutcome.FAILED
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // recorded is the Boolean the API returns; true maps to SENT and false to
                    // UNMATCHED below.
                    val recorded = runCatching { api.scrobble(tokens.accessToken, event) }
                        .recoverCatching {
                            // Only a first 401, and only when no proactive refresh happened,
                            // triggers one refresh and a resend of the same event.
                            if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                tokens = refresh(tokens)
                                api.scrobble(tokens.accessToken, event)
                            } else throw it
                        }.getOrThrow()
                    if (recorded) TraktScrobbleOutcome.SENT else TraktScrobbleOutcome.UNMATCHED
                } catch (failure: Exception) {
                    // Order matters: cancellation is rethrown first, then a 409 on a STOP counts
                    // as DUPLICATE, then a 401 signs out; a 409 on any other action falls through
                    // to FAILED.
                    when {
                        failure is CancellationException -> throw failure
                        (failure as? TraktApiException)?.status == 409 &&
                            event.action == TraktScrobbleAction.STOP -> TraktScrobbleOutcome.DUPLICATE
                        (failure as? TraktApiException)?.status == 401 -> {
                            store.write(TraktStoredSession())
                            mutableState.value = TraktAccountState(
                                configured = config.configured,
                                message = TraktMessage.RECONNECT_REQUIRED
                            )
                            TraktScrobbleOutcome.DISCONNECTED
                        }
                        else -> TraktScrobbleOutcome.FAILED
                    }
                }
            }
        }

    // Lists take no paging arguments; only tokens and the custom list capability are needed.
    override suspend fun lists() = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktCustomListsPageResult.Disconnected
                val api = api as? TraktCustomListsApi
                    ?: return@withLock TraktCustomListsPageResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // Wraps whatever lists() returns; failures map to Disconnected on a final 401 and
                // Failed otherwise.
                TraktCustomListsPageResult.Success(
                    runCatching { api.lists(tokens.accessToken) }
                        .recoverCatching {
                            if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                authRetried = true
                                tokens = refresh(tokens)
                                api.lists(tokens.accessToken)
                            } else throw it
                        }.getOrThrow()
                )
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktCustomListsPageResult.Disconnected
                } else {
                    TraktCustomListsPageResult.Failed
                }
            }
        }
    }

    // Neither listId nor page is validated here; both go to the API unchanged.
    override suspend fun items(
        listId: Long,
        type: TraktCustomListItemType,
        page: Int
    ): TraktCustomListItemsPageResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktCustomListItemsPageResult.Disconnected
                val api = api as? TraktCustomListsApi
                    ?: return@withLock TraktCustomListItemsPageResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // Same single retry after a first 401 as the other paged reads.
                TraktCustomListItemsPageResult.Success(
                    runCatching { api.items(tokens.accessToken, listId, type, page) }
                        .recoverCatching {
                            if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                                authRetried = true
                                tokens = refresh(tokens)
                                api.items(tokens.accessToken, listId, type, page)
                            } else throw it
                        }.getOrThrow()
                )
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktCustomListItemsPageResult.Disconnected
                } else {
                    TraktCustomListItemsPageResult.Failed
                }
            }
        }
    }

    override suspend fun createList(name: String, description: String?): TraktCustomListWriteResult =
        withContext(Dispatchers.IO) {
            // A blank name throws IllegalArgumentException before the lock; description may be
            // null and is passed through as is.
            require(name.isNotBlank())
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktCustomListWriteResult.Disconnected
                    val api = api as? TraktCustomListsApi
                        ?: return@withLock TraktCustomListWriteResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // The created list returned by the API is discarded; callers only learn
                    // Success.
                    runCatching {
                        api.createList(tokens.accessToken, name, description)
                    }.recoverCatching { failure ->
                        if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                            authRetried = true
                            tokens = refresh(tokens)
                            api.createList(tokens.accessToken, name, description)
                        } else {
                            throw failure
                        }
                    }.getOrThrow()
                    TraktCustomListWriteResult.Success
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktCustomListWriteResult.Disconnected
                    } else {
                        TraktCustomListWriteResult.Failed
                    }
                }
            }
        }

    override suspend fun deleteList(listId: Long): TraktCustomListWriteResult =
        withContext(Dispatchers.IO) {
            // A listId of 0 or less throws to the caller before any store access.
            require(listId > 0)
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktCustomListWriteResult.Disconnected
                    val api = api as? TraktCustomListsApi
                        ?: return@withLock TraktCustomListWriteResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    runCatching {
                        api.deleteList(tokens.accessToken, listId)
                    }.recoverCatching { failure ->
                        if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                            authRetried = true
                            tokens = refresh(tokens)
                            api.deleteList(tokens.accessToken, listId)
                        } else {
                            throw failure
                        }
                    }.getOrThrow()
                    TraktCustomListWriteResult.Success
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktCustomListWriteResult.Disconnected
                    } else {
                        TraktCustomListWriteResult.Failed
                    }
                }
            }
        }

    override suspend fun reorderLists(listIds: List<Long>): TraktCustomListWriteResult =
        withContext(Dispatchers.IO) {
            // Needs a non-empty list of positive, distinct ids: [] fails, [2, 0] fails on
            // positivity and [3, 1, 3] fails on distinctness, each throwing
            // IllegalArgumentException before the lock.
            require(listIds.isNotEmpty() && listIds.all { it > 0L } && listIds.distinct().size == listIds.size)
            mutex.withLock {
                var authRetried = false
                try {
                    var tokens = store.read().tokens
                        ?: return@withLock TraktCustomListWriteResult.Disconnected
                    val api = api as? TraktCustomListsApi
                        ?: return@withLock TraktCustomListWriteResult.Failed
                    if (!tokens.usable(now())) {
                        tokens = refresh(tokens)
                        authRetried = true
                    }
                    // The ids go to the API in the order given.
                    runCatching {
                        api.reorderLists(tokens.accessToken, listIds)
                    }.recoverCatching { failure ->
                        if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                            authRetried = true
                            tokens = refresh(tokens)
                            api.reorderLists(tokens.accessToken, listIds)
                        } else {
                            throw failure
                        }
                    }.getOrThrow()
                    TraktCustomListWriteResult.Success
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    if ((failure as? TraktApiException)?.status == 401) {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktCustomListWriteResult.Disconnected
                    } else {
                        TraktCustomListWriteResult.Failed
                    }
                }
            }
        }

    // Unlike reorderLists, neither listId nor listItemIds is validated here.
    override suspend fun reorderItems(
        listId: Long,
        listItemIds: List<Long>
    ): TraktCustomListWriteResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktCustomListWriteResult.Disconnected
                val api = api as? TraktCustomListsApi
                    ?: return@withLock TraktCustomListWriteResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // The API result is discarded; success is signalled only by getting past
                // getOrThrow.
                runCatching {
                    api.reorderItems(tokens.accessToken, listId, listItemIds)
                }.recoverCatching { failure ->
                    if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                        authRetried = true
                        tokens = refresh(tokens)
                        api.reorderItems(tokens.accessToken, listId, listItemIds)
                    } else {
                        throw failure
                    }
                }.getOrThrow()
                TraktCustomListWriteResult.Success
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktCustomListWriteResult.Disconnected
                } else {
                    TraktCustomListWriteResult.Failed
                }
            }
        }
    }

    override suspend fun setItem(
        listId: Long,
        identity: TraktCustomListItemIdentity,
        included: Boolean
    ): TraktCustomListWriteResult = withContext(Dispatchers.IO) {
        // A listId of 0 or less throws to the caller; identity and included are passed through
        // unchecked.
        require(listId > 0)
        mutex.withLock {
            var authRetried = false
            try {
                var tokens = store.read().tokens
                    ?: return@withLock TraktCustomListWriteResult.Disconnected
                val api = api as? TraktCustomListsApi
                    ?: return@withLock TraktCustomListWriteResult.Failed
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    authRetried = true
                }
                // included chooses between adding and removing the item inside the API call.
                runCatching {
                    api.setItem(tokens.accessToken, listId, identity, included)
                }.recoverCatching { failure ->
                    if ((failure as? TraktApiException)?.status == 401 && !authRetried) {
                        authRetried = true
                        tokens = refresh(tokens)
                        api.setItem(tokens.accessToken, listId, identity, included)
                    } else {
                        throw failure
                    }
                }.getOrThrow()
                TraktCustomListWriteResult.Success
            } catch (failure: Exception) {
                if (failure is CancellationException) throw failure
                if ((failure as? TraktApiException)?.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktCustomListWriteResult.Disconnected
                } else {
                    TraktCustomListWriteResult.Failed
                }
            }
        }
    }

    // Form encoding as application/x-www-form-urlencoded: a space becomes '+', so "a b" is sent as
    // "a+b".
    private fun String.enc() = URLEncoder.encode(this, "UTF-8")

    // Reverses the form encoding: '+' becomes a space and "%2B" becomes '+'; a malformed escape
    // such as "%G1" throws IllegalArgumentException.
    private fun String.dec() = URLDecoder.decode(this, "UTF-8")

    // Must be called with the lock held; returns the new tokens only after they are stored, and on
    // any failure rethrows so the caller's catch decides the result.
    private suspend fun refresh(tokens: TraktTokens): TraktTokens {
        // The stored session is cleared until the refresh succeeds; a rate limit or a request that never
        // got a server answer puts the old tokens back.
        store.write(TraktStoredSession())
        try {
            // On success the new tokens become the whole stored session.
            return api.refresh(tokens.refreshToken).also { store.write(TraktStoredSession(tokens = it)) }
        } catch (failure: Exception) {
            // CancellationException is not a TraktApiException, so cancellation lands in this
            // branch too; NonCancellable lets the restore run even then.
            if (failure !is TraktApiException) {
                withContext(NonCancellable) { store.write(TraktStoredSession(tokens)) }
            } else if (failure.status == 429) {
                // A 429 keeps the old tokens and sets state connected with RATE_LIMITED, while
                // copy keeps username and profile.
                store.write(TraktStoredSession(tokens))
                mutableState.value = mutableState.value.copy(connected = true, message = TraktMessage.RATE_LIMITED)
            } else {
                // Any other API status, a 401 included, leaves the store empty and drops username
                // and connection from state.
                mutableState.value = TraktAccountState(config.configured, message = TraktMessage.RECONNECT_REQUIRED)
            }
            throw failure
        }
    }

    // Must be called with the lock held; returns quietly when no tokens are stored, leaving state
    // as it was.
    private suspend fun updateProfile() {
        try {
            var tokens = store.read().tokens ?: return
            var authRetried = false
            if (!tokens.usable(now())) {
                tokens = refresh(tokens)
                authRetried = true
            }
            // Same rule as the public calls: one refresh and one retry after a first 401, unless a
            // proactive refresh already ran.
            val profile = runCatching { api.profile(tokens.accessToken) }.recoverCatching {
                if ((it as? TraktApiException)?.status == 401 && !authRetried) {
                    tokens = refresh(tokens)
                    api.profile(tokens.accessToken)
                } else throw it
            }.getOrThrow()
            // A blank username throws IllegalArgumentException, which the catch below records as
            // NETWORK_ERROR without changing connected.
            require(profile.username.isNotBlank()) { "Missing Trakt username" }
            // The whole state is replaced, so any earlier message and pending flag are cleared
            // once a profile loads.
            mutableState.value = TraktAccountState(config.configured, connected = true,
                username = profile.username, profile = profile)
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            // A final 401 empties the store, matching the reconnect state set next.
            if ((failure as? TraktApiException)?.status == 401) {
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(config.configured,
                    message = TraktMessage.RECONNECT_REQUIRED)
            } else if (mutableState.value.message != TraktMessage.RECONNECT_REQUIRED) {
                // An earlier RECONNECT_REQUIRED, for example one set by a failed refresh, is kept
                // instead of being overwritten by a network or rate-limit message.
                mutableState.value = mutableState.value.copy(message = message(failure, TraktMessage.NETWORK_ERROR))
            }
        }
    }

    // Only a TraktApiException with status 429 maps to RATE_LIMITED; every other failure, API or
    // not, yields the fallback.
    private fun message(failure: Exception, fallback: TraktMessage) =
        if ((failure as? TraktApiException)?.status == 429) TraktMessage.RATE_LIMITED else fallback
}
