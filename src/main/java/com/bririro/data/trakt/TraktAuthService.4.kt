package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withLock

class TraktAuthService internal constructor(
    private val config: TraktConfig,
    private val api: TraktApi,
    private val store: TraktSessionStore,
    private val now: () -> Long
) {

    suspend fun setItem(
        listId: Long,
        identity: TraktCustomListItemIdentity,
        included: Boolean
    ): TraktCustomListWriteResult {
        // A non-positive id throws before the lock is taken rather than returning Failed.
        require(listId > 0)
        return mutex.withLock {
            try {
                var tokens = store.read().tokens ?: return@withLock TraktCustomListWriteResult.Disconnected
                // An api without list support fails without touching the session.
                val listsApi = api as? TraktCustomListsApi ?: return@withLock TraktCustomListWriteResult.Failed
                var refreshed = false
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    refreshed = true
                }
                try {
                    listsApi.setItem(tokens.accessToken, listId, identity, included)
                } catch (error: TraktApiException) {
                    // Retry once with fresh tokens if the server rejected the current ones.
                    if (error.status == 401 && !refreshed) {
                        // At most one refresh per call: a 401 after a proactive refresh skips this
                        // retry.
                        tokens = refresh(tokens)
                        listsApi.setItem(tokens.accessToken, listId, identity, included)
                    } else {
                        throw error
                    }
                }
                TraktCustomListWriteResult.Success
            } catch (error: Exception) {
                // Rethrow cancellation so a cancelled coroutine is not reported as Failed.
                if (error is CancellationException) throw error
                when {
                    // A 401 here means the tokens were already refreshed once, or the refresh
                    // itself was rejected, so the stored session is cleared and the user must
                    // reconnect.
                    error is TraktApiException && error.status == 401 -> {
                        store.write(TraktStoredSession())
                        mutableState.value = TraktAccountState(
                            configured = config.configured,
                            message = TraktMessage.RECONNECT_REQUIRED
                        )
                        TraktCustomListWriteResult.Disconnected
                    }

                    else -> TraktCustomListWriteResult.Failed
                }
            }
        }
    }
}
