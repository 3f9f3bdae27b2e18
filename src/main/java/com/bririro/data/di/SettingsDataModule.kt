/*
 * Hilt bindings in the singleton component: PlayerPreferences and SettingsPreferences both resolve
 * to PreferencesRepository, and TraktFeaturePreferences resolves to
 * TraktFeaturePreferencesAdapter.
 */
package com.bririro.data.di

import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.preferences.TraktFeaturePreferencesAdapter
import com.bririro.domain.settings.PlayerPreferences
import com.bririro.domain.settings.SettingsPreferences
import com.bririro.domain.trakt.TraktFeaturePreferences
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The domain's settings interfaces, all served by the one PreferencesRepository.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class SettingsDataModule {
    @Binds
    abstract fun bindPlayerPreferences(repository: PreferencesRepository): PlayerPreferences

    @Binds
    abstract fun bindSettingsPreferences(repository: PreferencesRepository): SettingsPreferences

    /**
     * Trakt settings reach callers through an adapter type, not through the repository directly.
     */
    @Binds
    abstract fun bindTraktFeaturePreferences(adapter: TraktFeaturePreferencesAdapter): TraktFeaturePreferences
}
