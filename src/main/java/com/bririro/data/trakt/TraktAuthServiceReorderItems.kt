package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal suspend fun TraktAuthService.reorderItems(listId: Long, listItemIds: List<Long>): TraktCustomListWriteResult {
    // Violations throw IllegalArgumentException before the lock is taken.
    require(listId > 0L && listItemIds.isNotEmpty() && listItemIds.all { it > 0L } && listItemIds.distinct().size == listItemIds.size)
    mutex.withLock {
        return try {
            val session = store.read()
            var tokens = session.tokens ?: return TraktCustomListWriteResult.Disconnected
            val writer = api as? TraktCustomListsApi ?: return TraktCustomListWriteResult.Failed
            // Set when tokens were already refreshed, so a 401 is not retried a second time.
            var refreshed = false
            if (!tokens.usable(now())) {
                tokens = refresh(tokens)
                refreshed = true
            }
            try {
                writer.reorderItems(tokens.accessToken, listId, listItemIds)
            } catch (exception: TraktApiException) {
                // Retry once with refreshed tokens when the server rejects the current ones.
                if (exception.status != 401 || refreshed) throw exception
                tokens = refresh(tokens)
                writer.reorderItems(tokens.accessToken, listId, listItemIds)
            }
            TraktCustomListWriteResult.Success
        } catch (exception: CancellationException) {
            // Rethrown first so coroutine cancellation propagates instead of being reported as
            // Failed.
            throw exception
        } catch (exception: Exception) {
            if (exception is TraktApiException && exception.status == 401) {
                // A 401 that survives a refresh means the session is unusable, so it is wiped and
                // the account state asks for reconnection.
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(configured = config.configured, message = TraktMessage.RECONNECT_REQUIRED)
                TraktCustomListWriteResult.Disconnected
            } else {
                TraktCustomListWriteResult.Failed
            }
        }
    }
}
