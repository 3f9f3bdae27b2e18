package com.bririro.app.playback

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.ResolvedPlayback
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktScrobbler
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.lang.reflect.Proxy
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * INTERIM, to be deleted at merge: stands in for bindings other branches bring (the movie, series
 * and guide repository implementations, AppPlayerPlaybackResolver over the provider playback
 * resolver) so the player's graph is complete on its own. The repositories find nothing (flows
 * stay empty, lookups answer null) and the resolver resolves nothing, so the player plays the URL
 * it was opened with, as its content resolver falls back to; the Trakt account (TraktModule) is
 * never connected. The scope is the application's
 * background scope that the Trakt coordinator runs in.
 */
@Module
@InstallIn(SingletonComponent::class)
object PlaybackInterimModule {
    @Provides
    fun movieRepository(): MovieRepository = nothingFound()

    @Provides
    fun seriesRepository(): SeriesRepository = nothingFound()

    @Provides
    fun epgRepository(): EpgRepository = nothingFound()

    @Provides
    fun playerPlaybackResolver(): PlayerPlaybackResolver = object : PlayerPlaybackResolver {
        override suspend fun resolveAndCommitMetadata(
            rawUrl: String,
            providerId: Long?,
            streamId: Long?,
            contentType: ContentType,
            containerExtension: String?
        ): Result<ResolvedPlayback?> = Result.Success(null)

        override fun isInternalStreamUrl(url: String): Boolean = false
    }

    /** Never connected: the player's Trakt status stays hidden and nothing is scrobbled. */
    @Provides
    @Singleton
    fun traktAccount(): TraktAccount {
        val state = MutableStateFlow(TraktAccountState())
        return Proxy.newProxyInstance(TraktAccount::class.java.classLoader, arrayOf(TraktAccount::class.java)) { _, method, _ ->
            if (method.name == "getState") state else Unit
        } as TraktAccount
    }

    @Provides
    fun traktScrobbler(): TraktScrobbler = nothingFound()

    @Provides
    @Singleton
    fun applicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private inline fun <reified T : Any> nothingFound(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            if (Flow::class.java.isAssignableFrom(method.returnType)) emptyFlow<Any>() else null
        } as T
}
