/*
 * Hilt binds the cast coordinator interface to its default implementation in the app-wide
 * singleton component.
 */
package com.bririro.feature.playback.cast

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class CastModule {
    @Binds
    abstract fun bindCastPlaybackCoordinator(impl: DefaultCastPlaybackCoordinator): CastPlaybackCoordinator
}
