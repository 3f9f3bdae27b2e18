/*
 * Sets or clears a Trakt favorite for one item, running on the IO dispatcher under a single mutex
 * and returning either success or a typed failure reason. Incognito mode blocks the write, and a
 * disconnected account is reloaded once before giving up. After a successful write, the account
 * and incognito state are checked again. Any exception other than cancellation is reported as
 * REQUEST_FAILED.
 */
package com.bririro.data.trakt

import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktFavoriteActionResult
import com.bririro.domain.trakt.TraktFavoriteFailure
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteWriteResult
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktFavoritesSource
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class TraktFavoritesService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktFavoritesSource,
    private val history: PlaybackHistoryRepository,
) : TraktFavorites {
    /**
     * Held across the whole check, write and recheck sequence, so calls on this singleton run one
     * at a time and a second caller suspends until the first returns.
     */
    private val mutex = Mutex()

    override suspend fun setFavorited(
        identity: TraktFavoriteIdentity,
        favorited: Boolean,
    ): TraktFavoriteActionResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                if (history.isIncognitoModeEnabled()) {
                    return@withLock failure(TraktFavoriteFailure.INCOGNITO)
                }
                if (!account.state.value.connected) account.load()
                // Captured before the request so it can be compared afterwards; a null username,
                // or an account still not connected after load, gives DISCONNECTED.
                val requestUsername = account.state.value.username
                    ?.takeIf { account.state.value.connected }
                    ?: return@withLock failure(TraktFavoriteFailure.DISCONNECTED)
                when (source.setFavorited(identity, favorited)) {
                    TraktFavoriteWriteResult.Success -> {
                        // The account may have been switched or disconnected while the request ran.
                        if (!account.state.value.connected || account.state.value.username != requestUsername) {
                            failure(TraktFavoriteFailure.ACCOUNT_CHANGED)
                        } else if (history.isIncognitoModeEnabled()) {
                            failure(TraktFavoriteFailure.INCOGNITO)
                        } else {
                            TraktFavoriteActionResult.Success
                        }
                    }
                    TraktFavoriteWriteResult.Disconnected -> failure(TraktFavoriteFailure.DISCONNECTED)
                    TraktFavoriteWriteResult.Failed -> failure(TraktFavoriteFailure.REQUEST_FAILED)
                }
            } catch (error: Exception) {
                // Rethrown so that cancelling the caller is not reported as a failed request.
                if (error is CancellationException) throw error
                failure(TraktFavoriteFailure.REQUEST_FAILED)
            }
        }
    }

    private fun failure(reason: TraktFavoriteFailure) = TraktFavoriteActionResult.Failure(reason)
}
