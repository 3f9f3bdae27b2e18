package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktMessage
import com.bririro.domain.trakt.TraktRatingPageResult
import com.bririro.domain.trakt.TraktRatingType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withLock

internal suspend fun TraktAuthService.ratingsPage(
    page: Int,
    type: TraktRatingType
): TraktRatingPageResult {
    // Out-of-range pages throw before the lock and outside the try, so they never become Failed.
    require(page in 1..10000)
    // The lock covers read, refresh and write together so session updates don't interleave.
    return mutex.withLock {
        try {
            val session = store.read()
            val tokens = session.tokens ?: return@withLock TraktRatingPageResult.Disconnected
            val ratingsApi = api as? TraktRatingsApi ?: return@withLock TraktRatingPageResult.Failed
            var validTokens = tokens
            var refreshed = false
            if (!validTokens.usable(now())) {
                validTokens = refresh(validTokens)
                refreshed = true
            }
            try {
                TraktRatingPageResult.Success(ratingsApi.ratings(validTokens.accessToken, type, page))
            } catch (apiException: TraktApiException) {
                // Retry once with refreshed tokens on 401, unless they were just refreshed.
                if (apiException.status != 401 || refreshed) throw apiException
                validTokens = refresh(validTokens)
                TraktRatingPageResult.Success(
                    ratingsApi.ratings(validTokens.accessToken, type, page)
                )
            }
        } catch (exception: Exception) {
            // Coroutine cancellation must propagate rather than be reported as Failed.
            if (exception is CancellationException) throw exception
            val apiException = exception as? TraktApiException
            // A 401 reaching here means the retry or a refresh was also rejected, so the stored
            // session is wiped and reconnection is requested.
            if (apiException?.status == 401) {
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
