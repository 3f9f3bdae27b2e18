package com.bririro.app.playback

import com.bririro.feature.playback.api.CastUrlRewriter
import com.bririro.feature.playback.api.PlaybackStreamPreparer
import com.bririro.feature.playback.api.PlaybackSurfaceRefreshPort
import com.bririro.domain.provider.PlayerPlaybackResolver
import android.content.Context
import com.bririro.player.Media3PlayerEngine
import com.bririro.player.PlayerEngine
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The playback feature reaches the app's plugins through the one plugin playback adapter. The
 * application's background scope, which the player's Trakt coordinator runs in, and the player
 * engines are provided here too: each injection gets its own engine (the player screen and each
 * preview own theirs).
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class PlaybackIntegrationModule {
    @Binds
    abstract fun bindPlaybackStreamPreparer(impl: BririRoPluginPlaybackServiceAdapter): PlaybackStreamPreparer

    @Binds
    abstract fun bindCastUrlRewriter(impl: BririRoPluginPlaybackServiceAdapter): CastUrlRewriter

    @Binds
    abstract fun bindPlaybackSurfaceRefreshPort(impl: AppPlaybackSurfaceRefreshAdapter): PlaybackSurfaceRefreshPort

    @Binds
    abstract fun bindPlayerPlaybackResolver(impl: AppPlayerPlaybackResolver): PlayerPlaybackResolver

    companion object {
        @Provides
        @Singleton
        fun applicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        @Provides
        fun providePlayerEngine(@ApplicationContext context: Context): PlayerEngine = Media3PlayerEngine(context)
    }
}
