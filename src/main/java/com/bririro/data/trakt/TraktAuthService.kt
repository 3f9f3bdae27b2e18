package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun TraktAuthService.deleteList(listId: Long): TraktCustomListWriteResult = withContext(Dispatchers.IO) {
    // Checked outside the try, so a non-positive id throws rather than returning Failed.
    require(listId > 0)
    mutex.withLock {
        try {
            val current = store.read().tokens ?: return@withLock TraktCustomListWriteResult.Disconnected
            val listsApi = api as? TraktCustomListsApi ?: return@withLock TraktCustomListWriteResult.Failed
            var active = current
            // Limits each call to a single refresh.
            var refreshed = false
            if (!active.usable(now())) {
                active = refresh(active)
                refreshed = true
            }
            try {
                listsApi.deleteList(active.accessToken, listId)
                TraktCustomListWriteResult.Success
            } catch (error: TraktApiException) {
                // Retry once with refreshed tokens when the server rejects the current ones.
                if (error.status != 401 || refreshed) throw error
                active = refresh(active)
                listsApi.deleteList(active.accessToken, listId)
                TraktCustomListWriteResult.Success
            }
        } catch (cancel: CancellationException) {
            // Rethrown first so the generic Exception handler below cannot turn coroutine
            // cancellation into a Failed result.
            throw cancel
        } catch (error: TraktApiException) {
            if (error.status == 401) {
                // A 401 that survives one refresh, or comes from the refresh itself, clears the
                // stored session so the user must reconnect.
                store.write(TraktStoredSession())
                mutableState.value = TraktAccountState(
                    configured = config.configured,
                    message = TraktMessage.RECONNECT_REQUIRED
                )
                TraktCustomListWriteResult.Disconnected
            } else {
                TraktCustomListWriteResult.Failed
            }
        } catch (_: Exception) {
            TraktCustomListWriteResult.Failed
        }
    }
}
