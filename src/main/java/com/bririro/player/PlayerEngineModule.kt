package com.bririro.player

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Each injection gets its own engine: the player screen and each preview own theirs.
 */
@Module
@InstallIn(SingletonComponent::class)
object PlayerEngineModule {
    @Provides
    fun providePlayerEngine(@ApplicationContext context: Context): PlayerEngine = Media3PlayerEngine(context)
}
