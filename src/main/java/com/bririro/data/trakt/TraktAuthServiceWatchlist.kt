package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktMessage
import com.bririro.domain.trakt.TraktWatchlistPageResult
import com.bririro.domain.trakt.TraktWatchlistType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withLock

/**
 * Tokens can only be missing or cleared here, never changed elsewhere, because the whole read,
 * refresh, call and clear sequence runs inside the mutex.
 */
internal suspend fun TraktAuthService.watchlistPage(
    page: Int,
    type: TraktWatchlistType
): TraktWatchlistPageResult {
    // Pages are 1-based and capped at 10,000.
    require(page in 1..10_000)
    return mutex.withLock {
        try {
            val session = store.read()
            val tokens = session.tokens ?: return@withLock TraktWatchlistPageResult.Disconnected
            val watchlistApi = api as? TraktWatchlistApi ?: return@withLock TraktWatchlistPageResult.Failed
            val usable = tokens.usable(now())
            val activeTokens = if (usable) tokens else refresh(tokens)
            val response = try {
                watchlistApi.watchlist(activeTokens.accessToken, type, page)
            } catch (error: TraktApiException) {
                // Retry once after a refresh, unless the tokens were already refreshed above
                if (error.status != 401 || !usable) throw error
                watchlistApi.watchlist(refresh(activeTokens).accessToken, type, page)
            }
            TraktWatchlistPageResult.Success(response)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A 401 that survives the retry, or comes from a refresh, wipes the stored session and
            // asks for reconnection; other errors keep the session.
            if (error is TraktApiException && error.status == 401) {
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(
                    configured = config.configured,
                    message = TraktMessage.RECONNECT_REQUIRED
                )
                TraktWatchlistPageResult.Disconnected
            } else TraktWatchlistPageResult.Failed
        }
    }
}
