package com.bririro.app.playback

import com.bririro.feature.playback.api.CastUrlRewriter
import com.bririro.feature.playback.api.PlaybackStreamPreparer
import com.bririro.feature.playback.api.PlaybackSurfaceRefreshPort
import com.bririro.domain.provider.PlayerPlaybackResolver
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The playback feature reaches the app's plugins through the one plugin playback adapter.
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
}
