package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktHistoryResult
import com.bririro.domain.trakt.TraktMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withLock

internal suspend fun TraktAuthService.history(page: Int): TraktHistoryResult {
    require(page in 1..10_000)
    // The mutex keeps token refresh and session writes from interleaving with other calls.
    return mutex.withLock {
        try {
            val stored = store.read()
            var tokens = stored.tokens ?: return@withLock TraktHistoryResult.Disconnected
            val api = this.api as? TraktHistoryApi
                ?: return@withLock TraktHistoryResult.Failure(TraktMessage.NETWORK_ERROR)
            var refreshed = false
            if (!tokens.usable(now())) {
                tokens = refresh(tokens)
                refreshed = true
            }
            // A 401 on the first request gets one retry with refreshed tokens,
            // unless the tokens were already refreshed above.
            val result = try {
                api.history(tokens.accessToken, page)
            } catch (error: TraktApiException) {
                if (error.status != 401 || refreshed) throw error
                tokens = refresh(tokens)
                api.history(tokens.accessToken, page)
            }
            TraktHistoryResult.Success(result)
        } catch (error: Exception) {
            // Rethrow cancellation so the coroutine still stops, instead of becoming a Failure
            // result.
            if (error is CancellationException) throw error
            if (error is TraktApiException && error.status == 401) {
                // A 401 here means even refreshed tokens were rejected, so the stored session is
                // cleared and the user must reconnect.
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(
                    configured = config.configured,
                    message = TraktMessage.RECONNECT_REQUIRED
                )
            }
            TraktHistoryResult.Failure(
                if (mutableState.value.message == TraktMessage.RECONNECT_REQUIRED) {
                    TraktMessage.RECONNECT_REQUIRED
                } else {
                    message(error, TraktMessage.NETWORK_ERROR)
                }
            )
        }
    }
}
