/*
 * Runs Trakt's device-code sign-in and serves pages of Trakt favorites, keeping a StateFlow of
 * account status that the UI can observe. connect obtains a device code, publishes the user code
 * and verification URL, then starts a background job that polls until approval, denial, expiry or
 * failure. Stored session changes are mirrored into the state, while favorites and disconnect each
 * hold one mutex while they read and write the session store. favorites refreshes expired or
 * rejected tokens through refresh, and a 401 that survives this clears the session and asks the
 * user to reconnect.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktFavoritePage
import com.bririro.domain.trakt.TraktFavoritePageResult
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktMessage

import java.util.concurrent.CancellationException

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TraktAuthService(
    private val config: TraktConfig,
    private val api: TraktApi,
    private val store: TraktSessionStore,
    private val scope: CoroutineScope,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val deviceClientName: String = android.os.Build.MODEL ?: "Android TV"
) {
    // Serializes favorites and disconnect so token reads, refreshes and session writes do not
    // interleave; Mutex is not reentrant, so code inside the lock must not lock it again.
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(TraktAccountState(configured = config.configured))
    val state: StateFlow<TraktAccountState> = mutableState
    // Holds the current polling coroutine so a new connect or a disconnect can cancel it.
    private var pollJob: Job? = null

    init {
        // Keeps the connected, userSlug and currentDeviceConnected flags in step with whatever
        // session the store emits, including writes made by this class.
        scope.launch {
            store.sessionFlow.collect { session ->
                mutableState.value = mutableState.value.copy(
                    connected = session.tokens != null,
                    userSlug = session.userSlug,
                    currentDeviceConnected = session.currentDeviceId != null
                )
            }
        }
        scope.launch {
            config.repairAcceptedConnection(store)
        }
    }

    suspend fun connect(): TraktAuthStart {
        if (!config.configured) {
            mutableState.value = mutableState.value.copy(configured = false, message = TraktMessage.UNAVAILABLE)
            return TraktAuthStart.Unavailable
        }
        // The device code is requested before any session write, so if this call throws, the
        // stored session is left as it was.
        val deviceCode = api.createDeviceCode()
        val device = TraktDeviceId.fromClientId(config.clientId, deviceClientName, now().toString())
        store.write(TraktStoredSession(currentDeviceId = device.id))
        val startedAt = now()
        val pending = TraktPendingAuth(
            deviceId = device.id,
            userCode = deviceCode.userCode,
            verificationUrl = deviceCode.verificationUrl,
            expiresAtMillis = startedAt + deviceCode.expiresInSeconds * 1_000L,
            intervalSeconds = deviceCode.intervalSeconds.coerceAtLeast(1)
        )
        mutableState.value = mutableState.value.copy(
            pendingCode = deviceCode.userCode,
            verificationUrl = deviceCode.verificationUrl,
            pendingExpiresAtMillis = pending.expiresAtMillis,
            message = TraktMessage.AWAITING_APPROVAL
        )
        pollJob?.cancel()
        // Any earlier polling job is cancelled first, so at most one job from this service polls
        // at a time.
        pollJob = scope.launch { pollForApproval(deviceCode, device) }
        return TraktAuthStart.Pending(pending)
    }

    private suspend fun pollForApproval(deviceCode: TraktDeviceCode, device: TraktDeviceId) {
        var poll: TraktDevicePollResult = TraktDevicePollResult.Pending
        var slowedDown = false
        // The loop ends when the job is cancelled or when a terminal poll result returns.
        while (currentCoroutineContext().isActive) {
            // Waits before each poll, so the first request goes out one interval after start; an
            // interval of 0 is raised to 1 second.
            delay(max(1, deviceCode.intervalSeconds) * 1_000L)
            // Reacts to the previous poll's result; once a SlowDown is seen, the flag stays set
            // for the rest of this job.
            when (poll) {
                is TraktDevicePollResult.SlowDown -> slowedDown = true
                is TraktDevicePollResult.Failed -> return
                else -> Unit
            }
            // After a SlowDown every cycle waits 5 extra seconds, so a 5 second interval becomes
            // 10 seconds between polls.
            if (slowedDown) delay(5_000)
            poll = runCatching {
                api.pollDeviceToken(deviceCode.code, config.clientId, config.clientSecret)
            }.getOrElse { e ->
                if (e is CancellationException) throw e
                mutableState.value = mutableState.value.copy(message = TraktMessage.NETWORK_FAILED)
                return
            }
            when (poll) {
                is TraktDevicePollResult.Accepted -> {
                    // The client id and secret are stored with the tokens as the repair values
                    // used later by repairAcceptedConnection.
                    store.write(
                        TraktStoredSession(
                            tokens = poll.tokens,
                            currentDeviceId = device.id,
                            userSlug = poll.userSlug,
                            repairClientId = config.clientId,
                            repairClientSecret = config.clientSecret
                        )
                    )
                    mutableState.value = mutableState.value.copy(
                        connected = true,
                        pendingCode = null,
                        verificationUrl = null,
                        pendingExpiresAtMillis = null,
                        message = TraktMessage.CONNECTED,
                        currentDeviceConnected = true
                    )
                    return
                }
                is TraktDevicePollResult.Expired,
                is TraktDevicePollResult.Denied -> {
                    // The pending fields and the device flag are cleared and the user is asked to
                    // connect again.
                    clearPending()
                    mutableState.value = mutableState.value.copy(message = TraktMessage.RECONNECT_REQUIRED)
                    return
                }
                TraktDevicePollResult.Pending,
                TraktDevicePollResult.SlowDown -> Unit
                is TraktDevicePollResult.Failed -> {
                    mutableState.value = mutableState.value.copy(message = TraktMessage.NETWORK_FAILED)
                    return
                }
            }
        }
    }

    suspend fun favorites(type: TraktFavoriteType, page: Int): TraktFavoritePageResult = coroutineScope {
        // A page outside 1..10_000 throws IllegalArgumentException before the lock is taken, and
        // the catch below does not turn it into a result.
        require(page in 1..10_000)
        mutex.withLock {
            try {
                var tokens = store.read().tokens ?: return@withLock TraktFavoritePageResult.Disconnected
                // An api that does not implement TraktFavoritesApi yields Failed without any
                // network call.
                val favoritesApi = api as? TraktFavoritesApi ?: return@withLock TraktFavoritePageResult.Failed
                var refreshed = false
                // Expired tokens are refreshed before the request, and refreshed is set so that a
                // 401 afterwards is not retried.
                if (!tokens.usable(now())) {
                    tokens = refresh(tokens)
                    refreshed = true
                }
                val favoritePage: TraktFavoritePage = try {
                    favoritesApi.favorites(tokens.accessToken, type, page)
                } catch (e: TraktApiException) {
                    // A rejected token that was not just refreshed gets one refresh and retry.
                    if (e.status != 401 || refreshed) throw e
                    favoritesApi.favorites(refresh(tokens).accessToken, type, page)
                }
                TraktFavoritePageResult.Success(favoritePage)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A 401 that reaches this point, whether from a retried request or from refresh
                // itself, wipes the stored session and resets the state to configured plus
                // RECONNECT_REQUIRED.
                if (e is TraktApiException && e.status == 401) {
                    store.write(TraktStoredSession())
                    mutableState.value = TraktAccountState(
                        configured = config.configured,
                        message = TraktMessage.RECONNECT_REQUIRED
                    )
                    TraktFavoritePageResult.Disconnected
                } else {
                    // Any other exception, network errors included, is reported as Failed and
                    // leaves the session untouched.
                    TraktFavoritePageResult.Failed
                }
            }
        }
    }

    // Called with the mutex already held.
    suspend fun refresh(tokens: TraktTokens): TraktTokens {
        // Does not take the mutex; the new tokens are fetched first, so if this call throws,
        // nothing is written.
        val refreshed = api.refreshToken(tokens.refreshToken, config.clientId, config.clientSecret)
        // Reads the latest session and replaces only its tokens, so the device id, slug and other
        // fields are kept.
        store.write(store.read().copy(tokens = refreshed))
        return refreshed
    }

    suspend fun disconnect(remoteRevoke: Boolean = true) {
        // Polling is cancelled before waiting for the lock, so an approval cannot be stored after
        // the disconnect.
        pollJob?.cancel()
        mutex.withLock {
            val session = store.read()
            if (remoteRevoke && config.configured && session.tokens != null) {
                // The result and any error of revoking are ignored, so local sign-out goes ahead
                // even when the network call fails.
                runCatching { api.revoke(config.clientId, config.clientSecret, session.tokens.accessToken) }
            }
            // Fields not named here, such as the repair client id and secret, carry over into the
            // cleared session.
            store.write(session.copy(tokens = null, userSlug = null, currentDeviceId = null, lastScrobbleEvents = emptyList(), limits = null, lastFavoriteSyncMillis = null, initialFavoriteSyncMillis = null))
            clearPending()
            // The state is replaced rather than copied, keeping only configured, the DISCONNECTED
            // message and a null sync time.
            mutableState.value = TraktAccountState(
                configured = config.configured,
                message = TraktMessage.DISCONNECTED,
                lastFavoriteSyncMillis = null
            )
        }
    }

    // Setting currentDeviceConnected to false here also drops the device flag when approval is
    // denied or expires.
    private fun clearPending() {
        mutableState.value = mutableState.value.copy(
            pendingCode = null,
            verificationUrl = null,
            pendingExpiresAtMillis = null,
            currentDeviceConnected = false
        )
    }

}

/**
 * Result of connect: Pending carries the code details to show the user, and Unavailable is
 * returned when the config is not configured.
 */
sealed interface TraktAuthStart {
    data class Pending(val pending: TraktPendingAuth) : TraktAuthStart
    data object Unavailable : TraktAuthStart
}
