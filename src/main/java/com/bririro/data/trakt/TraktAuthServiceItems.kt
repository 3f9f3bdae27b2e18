package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListItemsPageResult
import com.bririro.domain.trakt.TraktMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal suspend fun TraktAuthService.itemsPage(
    listId: Long,
    page: Int,
    type: TraktCustomListItemType,
): TraktCustomListItemsPageResult {
    // Checked before the try, so bad arguments throw instead of returning Failed.
    require(listId > 0L && page in 1..10_000)
    // Only one caller reads or refreshes the tokens at a time.
    mutex.withLock {
        return try { var s = store.read().tokens ?: return TraktCustomListItemsPageResult.Disconnected
            val typedApi = api as? TraktCustomListsApi ?: return TraktCustomListItemsPageResult.Failed
            var refreshed = false
            if (!s.usable(now().toLong())) { s = refresh(s); refreshed = true }
            // A rejected token is refreshed and the request retried once, unless it was just refreshed.
            TraktCustomListItemsPageResult.Success(try { typedApi.items(s.accessToken, listId, type, page) } catch (t: TraktApiException) {
                if (t.status != 401 || refreshed) throw t
                s = refresh(s); typedApi.items(s.accessToken, listId, type, page)
            })
        } catch (t: Exception) {
            // Cancellation is rethrown so a cancelled caller is not reported as Failed.
            if (t is CancellationException) throw t
            // A 401 that survives the single retry, or comes from refresh itself, clears the
            // stored session and asks for reconnection.
            if (t is TraktApiException && t.status == 401) {
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(config.configured, message = TraktMessage.RECONNECT_REQUIRED)
                TraktCustomListItemsPageResult.Disconnected
            } else TraktCustomListItemsPageResult.Failed
        }
    }
}
