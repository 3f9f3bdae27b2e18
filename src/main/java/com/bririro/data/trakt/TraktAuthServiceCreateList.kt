package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal suspend fun TraktAuthService.createListLocked(
    name: String,
    description: String
): TraktCustomListWriteResult {
    // Checked before the lock and try, so a blank name throws IllegalArgumentException instead of
    // returning Failed.
    require(name.isNotBlank())
    return mutex.withLock {
        try {
            var tokens = store.read().tokens ?: return@withLock TraktCustomListWriteResult.Disconnected
            val api = api as? TraktCustomListsApi ?: return@withLock TraktCustomListWriteResult.Failed
            var refreshed = false
            if (!tokens.usable(now())) {
                tokens = refresh(tokens)
                refreshed = true
            }
            try {
                api.createList(tokens.accessToken, name, description)
            } catch (error: TraktApiException) {
                // Retry once with refreshed tokens when the current ones are rejected.
                if (error.status != 401 || refreshed) throw error
                tokens = refresh(tokens)
                api.createList(tokens.accessToken, name, description)
            }
            TraktCustomListWriteResult.Success
        } catch (error: Exception) {
            // Cancellation must escape the catch-all, otherwise a cancelled coroutine would be
            // reported as Failed.
            if (error is CancellationException) throw error
            // Any 401 that reaches here, including one from the single retry, wipes the stored
            // session and asks the user to reconnect.
            if (error is TraktApiException && error.status == 401) {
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
