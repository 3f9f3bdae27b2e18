/*
 * Wires the Trakt layer into Hilt's application-wide graph. The domain interfaces for history
 * sync, watchlist, favorites, favorite import, ratings, custom lists and discovery are bound
 * straight to their data-layer service classes. The read-side source interfaces and the scrobbler
 * are all taken by casting the single TraktAccount. account() builds that TraktAccount as a
 * TraktAuthService that holds one config, an encrypted token store and an API client with its own
 * HTTP client.
 */
package com.bririro.app.di

import android.content.Context
import com.bririro.app.BuildConfig
import com.bririro.data.security.CredentialCrypto
import com.bririro.data.trakt.EncryptedTraktTokenStore
import com.bririro.data.trakt.TraktApiClient
import com.bririro.data.trakt.TraktAuthService
import com.bririro.data.trakt.TraktConfig
import com.bririro.data.trakt.TraktCustomListsService
import com.bririro.data.trakt.TraktDiscoveryService
import com.bririro.data.trakt.TraktFavoriteImporterService
import com.bririro.data.trakt.TraktFavoritesService
import com.bririro.data.trakt.TraktHistorySyncService
import com.bririro.data.trakt.TraktRatingsService
import com.bririro.data.trakt.TraktWatchlistService
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktCustomLists
import com.bririro.domain.trakt.TraktCustomListsSource
import com.bririro.domain.trakt.TraktDiscovery
import com.bririro.domain.trakt.TraktDiscoverySource
import com.bririro.domain.trakt.TraktFavoriteImporter
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktFavoritesSource
import com.bririro.domain.trakt.TraktHistorySource
import com.bririro.domain.trakt.TraktHistorySync
import com.bririro.domain.trakt.TraktRatings
import com.bririro.domain.trakt.TraktRatingsSource
import com.bririro.domain.trakt.TraktScrobbler
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object TraktModule {

    /**
     * Service bindings like this one only expose the injected service under its domain interface,
     * so Hilt must be able to construct the service class itself.
     */
    @Provides
    @Singleton
    fun sync(service: TraktHistorySyncService): TraktHistorySync = service

    /**
     * These casts require the object returned by account() to implement each source interface. If
     * it does not, the cast throws ClassCastException the first time the binding is injected.
     */
    @Provides
    @Singleton
    fun history(account: TraktAccount): TraktHistorySource = account as TraktHistorySource

    @Provides
    @Singleton
    fun watchlist(service: TraktWatchlistService): TraktWatchlist = service

    @Provides
    @Singleton
    fun watchlistSource(account: TraktAccount): TraktWatchlistSource = account as TraktWatchlistSource

    @Provides
    @Singleton
    fun favorites(service: TraktFavoritesService): TraktFavorites = service

    @Provides
    @Singleton
    fun favoriteImporter(service: TraktFavoriteImporterService): TraktFavoriteImporter = service

    @Provides
    @Singleton
    fun favoritesSource(account: TraktAccount): TraktFavoritesSource = account as TraktFavoritesSource

    @Provides
    @Singleton
    fun ratings(service: TraktRatingsService): TraktRatings = service

    @Provides
    @Singleton
    fun ratingsSource(account: TraktAccount): TraktRatingsSource = account as TraktRatingsSource

    @Provides
    @Singleton
    fun customLists(service: TraktCustomListsService): TraktCustomLists = service

    @Provides
    @Singleton
    fun customListsSource(account: TraktAccount): TraktCustomListsSource = account as TraktCustomListsSource

    @Provides
    @Singleton
    fun discovery(service: TraktDiscoveryService): TraktDiscovery = service

    @Provides
    @Singleton
    fun discoverySource(account: TraktAccount): TraktDiscoverySource = account as TraktDiscoverySource

    /**
     * The scrobbler is the same account instance as every source binding, so scrobbling shares its
     * tokens and API client.
     */
    @Provides
    @Singleton
    fun scrobbler(account: TraktAccount): TraktScrobbler = account as TraktScrobbler

    /**
     * The account depends on CredentialCrypto, which is passed to the token store so that stored
     * tokens are encrypted.
     */
    @Provides
    @Singleton
    fun account(
        @ApplicationContext context: Context,
        crypto: CredentialCrypto
    ): TraktAccount {
        // Dedicated client for Trakt calls: no connection retries and no redirects.
        // The system property bririro.trakt (a server address whose query may name client_id and
        // redirect_uri) points Trakt at another server for a run; without it the build's values
        // and Trakt's own addresses apply.
        val server = System.getProperty("bririro.trakt")?.toHttpUrlOrNull()
        // Each field falls back on its own. If the property's query has client_id but no
        // redirect_uri, the build's redirect URI is kept. A malformed property makes server null,
        // so all defaults apply. resolve follows relative-URL rules: a server path ending in
        // /base/ gives /base/oauth/authorize, but /base without the slash gives /oauth/authorize.
        val config = TraktConfig(
            clientId = server?.queryParameter("client_id") ?: BuildConfig.TRAKT_CLIENT_ID,
            redirectUri = server?.queryParameter("redirect_uri") ?: BuildConfig.TRAKT_REDIRECT_URI,
            authorizeUrl = server?.resolve("oauth/authorize")?.toString() ?: "https://auth.trakt.tv/oauth/authorize"
        )
        // Connect and read may each take 20 seconds, but callTimeout caps the whole call at 30
        // seconds, so a slow connect followed by a slow read is cut off.
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
        // The same config goes to both the auth service and the API client, so both use one client
        // ID. The API base URL is the override server with its query removed, keeping its path.
        return TraktAuthService(
            config = config,
            store = EncryptedTraktTokenStore(context, crypto),
            api = TraktApiClient(
                config = config,
                client = client,
                baseUrl = server?.newBuilder()?.query(null)?.build() ?: "https://api.trakt.tv/".toHttpUrl(),
                userAgent = "BririRo/1.0.1"
            )
        )
    }
}
