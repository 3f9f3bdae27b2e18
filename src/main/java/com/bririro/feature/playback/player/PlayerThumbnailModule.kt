package com.bririro.feature.playback.player

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The thumbnail sources are constructor-injected; the module only places them in the graph.
 */
@Module
@InstallIn(SingletonComponent::class)
internal object PlayerThumbnailModule
