package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TraktAuthService internal constructor(
    private val config: TraktConfig,
    private val api: TraktApi,
    private val store: TraktSecretStore,
    private val mutableState: MutableStateFlow<TraktAccountState>,
    private val now: () -> Long
) {
    private val mutex = Mutex()

    suspend fun reorderLists(listIds: List<Long>): TraktCustomListWriteResult {
        // Ids must be non-empty, positive and unique; a violation throws before the lock is taken.
        require(listIds.isNotEmpty() && listIds.all { it > 0L } && listIds.distinct().size == listIds.size)
        // Holding the lock keeps reading, refreshing and using tokens from interleaving across
        // concurrent calls.
        return mutex.withLock {
            try {
                val stored = store.read().tokens ?: return@withLock TraktCustomListWriteResult.Disconnected
                val listsApi = api as? TraktCustomListsApi ?: return@withLock TraktCustomListWriteResult.Failed
                var tokens = stored
                // Caps each call at one refresh, so a refreshed token that still gets a 401 is not
                // retried.
                var refreshed = false
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    refreshed = true
                }
                try {
                    listsApi.reorderLists(tokens.accessToken, listIds)
                } catch (exception: TraktApiException) {
                    // Retry once with fresh tokens when the server rejects the current ones.
                    if (exception.status != 401 || refreshed) throw exception
                    tokens = refresh(tokens)
                    listsApi.reorderLists(tokens.accessToken, listIds)
                }
                TraktCustomListWriteResult.Success
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: TraktApiException) {
                // A 401 that survives the one allowed refresh clears the stored session and asks
                // the user to reconnect.
                if (exception.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(configured = config.configured, message = TraktMessage.RECONNECT_REQUIRED)
                    TraktCustomListWriteResult.Disconnected
                } else {
                    TraktCustomListWriteResult.Failed
                }
            } catch (exception: Exception) {
                TraktCustomListWriteResult.Failed
            }
        }
    }
}
