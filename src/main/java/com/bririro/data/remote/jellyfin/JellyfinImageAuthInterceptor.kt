package com.bririro.data.remote.jellyfin

import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.model.ProviderType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Jellyfin serves artwork only to an authenticated client: an image request addressed to a
 * Jellyfin provider's server gets that provider's access token (kept in its credential column, as
 * a Jellyfin provider keeps no password). Other requests, and requests that already carry a token,
 * pass unchanged.
 */
@Singleton
class JellyfinImageAuthInterceptor @Inject constructor(
    private val providerDao: ProviderDao,
    private val credentialCrypto: CredentialCrypto
) : Interceptor {
    @Volatile
    private var servers: Snapshot? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(TOKEN_HEADER) != null || request.url.queryParameter("api_key") != null) {
            return chain.proceed(request)
        }
        val token = tokenFor(request.url) ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(TOKEN_HEADER, token).build())
    }

    private fun tokenFor(url: HttpUrl): String? {
        val now = System.currentTimeMillis()
        val snapshot = servers?.takeIf { now - it.readAt < SNAPSHOT_MAX_AGE_MS }
            ?: Snapshot(readAt = now, tokens = readServerTokens()).also { servers = it }
        return snapshot.tokens[url.origin()]
    }

    /**
     * Called on OkHttp's threads, never the main thread.
     */
    private fun readServerTokens(): Map<String, String> = runBlocking {
        providerDao.getAllSync()
            .filter { it.type == ProviderType.JELLYFIN && it.password.isNotBlank() }
            .mapNotNull { provider ->
                provider.serverUrl.trim().toHttpUrlOrNull()?.let { it.origin() to credentialCrypto.decryptIfNeeded(provider.password) }
            }
            .toMap()
    }

    private fun HttpUrl.origin(): String = "$scheme://$host:$port"

    private class Snapshot(val readAt: Long, val tokens: Map<String, String>)

    private companion object {
        const val TOKEN_HEADER = "X-Emby-Token"
        const val SNAPSHOT_MAX_AGE_MS = 30_000L
    }
}
